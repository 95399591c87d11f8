package com.calvabex.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays a video by loading its iframe tag in a small page.
 */
public class YouTubeVideoPlayer extends MFFragmentActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadData("<html><body>" + getIntent().getStringExtra("iFrameHtmlTag") + "</body></html>",
				"text/html", "UTF-8");
	}
}
