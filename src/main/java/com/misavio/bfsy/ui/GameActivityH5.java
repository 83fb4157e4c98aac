/*
 * Shows the web page whose address arrives in the Intent extra "url", inside a WebView with
 * JavaScript on and caching off. Links are kept inside the same view, and both the back icon and
 * the left title action close the screen.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.UmengUtil;

/**
 * 功能: 独家活动H5详情
 */
public class GameActivityH5 extends BaseActivity {

    private ImageView iv_back;
    private WebView wb;
    private String url;
    private UmengUtil umengUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_game_act_h5);
        StatusBarCompat.compat(this);
        umengUtil = new UmengUtil();
        setTitle("独家活动");
        // Null when the starting Intent has no "url" extra.
        url = getIntent().getStringExtra("url");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
    }

    private void initView() {
        wb = (WebView) findViewById(R.id.wb);
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every clicked link loads in this same WebView. Returning true tells the WebView
                // the navigation was handled here, so no external browser opens.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);//启用JS
        // Always fetches from the network, so the page shows current content on each visit.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets the page's viewport settings control layout width.
        settings.setUseWideViewPort(true);
        wb.loadUrl(url);
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // Closes the screen directly instead of going through onBackPressed.
        finish();
    }
}
