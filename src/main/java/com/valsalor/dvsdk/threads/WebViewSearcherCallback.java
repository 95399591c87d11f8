/*
 * Told whether a search found a WebView, passed weakly, or gave up.
 */
package com.valsalor.dvsdk.threads;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public interface WebViewSearcherCallback {

	void viewSearchSucceeded(WeakReference<WebView> inspectedWebView);

	void viewSearchFailed();
}
