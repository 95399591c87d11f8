/*
 * Each run either reports the first WebView found in depth-first order, logs and counts an empty
 * search, or reports failure. Only the run count persists between runs.
 */
package com.valsalor.dvsdk.threads;

import android.view.View;
import android.webkit.WebView;

import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.managers.ErrorManager;
import com.valsalor.dvsdk.utils.LayoutTraverserUtil;
import com.valsalor.dvsdk.utils.LogsDispatcher;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Each run looks for a WebView under the ad view. The search fails when the view is gone, or
 * when no WebView is found in MAX_RUNS runs.
 */
public class WebViewSearcherThread implements Runnable {

	/**
	 * Counts empty searches only; because runs is incremented before the check, the thirtieth
	 * empty search fails.
	 */
	static final int MAX_RUNS = 30;

	private final WeakReference<View> inspectedView;
	private final LayoutTraverserUtil layoutTraverserUtil;
	private final LogsDispatcher logsDispatcher;
	private final ErrorManager errorManager;
	private final WebViewSearcherCallback callback;
	private int runs;

	public WebViewSearcherThread(WeakReference<View> inspectedView, LayoutTraverserUtil layoutTraverserUtil,
			LogsDispatcher logsDispatcher, ErrorManager errorManager, WebViewSearcherCallback callback) {
		this.inspectedView = inspectedView;
		this.layoutTraverserUtil = layoutTraverserUtil;
		this.logsDispatcher = logsDispatcher;
		this.errorManager = errorManager;
		this.callback = callback;
	}

	public void run() {
		try {
			View view = this.inspectedView.get();
			List<WebView> webViews = view == null ? null : this.layoutTraverserUtil.findWebViews(view);
			// Only the first WebView is passed on, wrapped in a new weak reference.
			if (webViews != null && !webViews.isEmpty()) {
				this.callback.viewSearchSucceeded(new WeakReference<WebView>(webViews.get(0)));
			} else if (view == null || ++this.runs >= MAX_RUNS) {
				// A collected view fails at once without touching the count. The count is never
				// reset, so every later empty run fails again.
				this.callback.viewSearchFailed();
			} else {
				this.logsDispatcher.dispatchMessage("no web view yet", LogLevel.VERBOSE);
			}
		} catch (Exception e) {
			this.errorManager.reportException(e);
		}
	}
}
