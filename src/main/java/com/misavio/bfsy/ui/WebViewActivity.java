/*
 * Generic page screen that reads extras title and url only in onCreate, so subclasses put them
 * into the intent before calling super.onCreate.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavio.bfsy.R;

/**
 * 网页: extra "url" 地址, "title" 标题
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        setTitle(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView wb = (WebView) findViewById(R.id.wb);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // outside browser.
        wb.setWebViewClient(new WebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.loadUrl(getIntent().getStringExtra("url"));
    }
}
