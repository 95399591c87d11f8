/*
 * Receives TagThread's stages on a weakly held WebView: the impression id's answer, then the tag
 * info's answer followed by the all-done call, or failure once the WebView is gone.
 */
package com.valsalor.dvsdk.threads;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public interface JSInjectionThreadCallback {

	void tagInjectorSucceeded(WeakReference<WebView> webView, String jsImpId);

	void tagInjectorFinishedTagInfoInjection(WeakReference<WebView> webView, String tagInfo);

	void tagInjectorFinishedAllInjections(WeakReference<WebView> webView);

	void tagInjectorFailed(WeakReference<WebView> webView);
}
