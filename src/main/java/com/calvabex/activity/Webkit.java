package com.calvabex.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the title and loads the URL given in the extras.
 */
public class Webkit extends MFFragmentActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(getIntent().getStringExtra("Title"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("WebKitUrl"));
	}
}
