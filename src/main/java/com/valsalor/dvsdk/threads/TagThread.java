/*
 * Advances a two-step script injection by one step per run, so it progresses only when run
 * repeatedly. The waitingForPage flag keeps a run from injecting again before the page has
 * answered the previous script. Each script is posted to the WebView's UI thread.
 * evaluateJavascript's callback delivers the answer, which flips the state and is forwarded to the
 * JSInjectionThreadCallback.
 */
package com.valsalor.dvsdk.threads;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valsalor.dvsdk.entities.BootstrapData;
import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.entities.Visit;
import com.valsalor.dvsdk.managers.ErrorManager;
import com.valsalor.dvsdk.utils.LogsDispatcher;

import java.lang.ref.WeakReference;

/**
 * Injects the bootstrap's scripts into the ad's page on the UI thread, one a run once the page
 * answered the one before: the impression id, then the tag info, then all is done.
 */
public class TagThread implements Runnable {

	private final BootstrapData bootstrapData;
	private final WeakReference<WebView> webView;
	private final JSInjectionThreadCallback callback;
	private final LogsDispatcher logsDispatcher;
	private final ErrorManager errorManager;
	/**
	 * Volatile because run and the evaluateJavascript answer, which sets both flags, may execute
	 * on different threads.
	 */
	private volatile boolean waitingForPage;
	private volatile boolean impressionIdInjected;

	public TagThread(BootstrapData bootstrapData, WeakReference<WebView> webView,
			JSInjectionThreadCallback callback, LogsDispatcher logsDispatcher, ErrorManager errorManager) {
		this.bootstrapData = bootstrapData;
		this.webView = webView;
		this.callback = callback;
		this.logsDispatcher = logsDispatcher;
		this.errorManager = errorManager;
	}

	public void run() {
		// A collected WebView reports failure on every run and injects nothing.
		if (this.webView.get() == null) {
			this.callback.tagInjectorFailed(this.webView);
		} else if (!this.waitingForPage) {
			this.waitingForPage = true;
			// Captured so the answer is matched to the script that was actually sent, not to the
			// flag's later value.
			final boolean tagInfo = this.impressionIdInjected;
			inject(tagInfo ? this.bootstrapData.getTagInfoScript() : this.bootstrapData.getImpressionIdScript(),
					new ValueCallback<String>() {
						public void onReceiveValue(String value) {
							if (tagInfo) {
								callback.tagInjectorFinishedTagInfoInjection(webView, value);
								callback.tagInjectorFinishedAllInjections(webView);
							} else {
								impressionIdInjected = true;
								callback.tagInjectorSucceeded(webView, value);
							}
							// Cleared last, so the next run starts another injection only after
							// the callback has been told.
							waitingForPage = false;
						}
					});
		}
	}

	/**
	 * Hands the visit to the page.
	 */
	public void setVisit(Visit visit) {
		// The visit id is spliced into a single-quoted JavaScript string, and no answer callback
		// is passed.
		inject("window.dvVisitId = '" + visit.getVisitId() + "';", null);
	}

	private void inject(final String script, final ValueCallback<String> answer) {
		final WebView webView = this.webView.get();
		if (webView != null) {
			// WebView calls must happen on its UI thread, so the script is posted there; failures
			// go to the error manager instead of being thrown.
			webView.post(new Runnable() {
				public void run() {
					try {
						logsDispatcher.dispatchMessage("inject " + script, LogLevel.VERBOSE);
						webView.evaluateJavascript(script, answer);
					} catch (Exception e) {
						errorManager.reportException(e);
					}
				}
			});
		}
	}
}
