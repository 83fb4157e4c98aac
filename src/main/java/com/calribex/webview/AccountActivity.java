/*
 * Opens a full-screen WebView on the URL and title passed in the launching intent. JavaScript is
 * enabled for the page.
 */
package com.calribex.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's web page screen: shows the page at extra "titleurl" under the title in extra "title".
 */
public class AccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view rather than handing them to
		// a browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("titleurl"));
	}
}
