/*
 * Samples one ad view's on-screen share per run. Each sample goes into the buckets as one interval
 * of viewable or not-viewable time, split by orientation. The last percentage and viewable state
 * are kept between runs, so broadcasts go out only on a change. The callback hears after every
 * completed sample.
 */
package com.valsalor.dvsdk.threads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.valsalor.dvsdk.DVSDK;
import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.managers.BucketsManager;
import com.valsalor.dvsdk.managers.ErrorManager;
import com.valsalor.dvsdk.managers.ViewabilityManager;
import com.valsalor.dvsdk.utils.LogsDispatcher;

import java.lang.ref.WeakReference;

/**
 * Each run measures the view, adds the interval to the buckets, broadcasts a change of the
 * visible percentage or of the viewable state, and reports the check finished. A view is
 * viewable when at least half of it is on screen.
 */
public class ViewabilityThread implements Runnable {

	private final Context context;
	private final WeakReference<View> inspectedView;
	private final ViewabilityManager viewabilityManager;
	private final BucketsManager bucketsManager;
	private final long interval;
	private final LogsDispatcher logsDispatcher;
	private final ErrorManager errorManager;
	private ViewabilityThreadCallback callback;
	/**
	 * Starts at -1, which a percentage of an area can never be, so the first sample always
	 * broadcasts.
	 */
	private int percent = -1;
	/**
	 * Null until the first sample; Boolean.equals against null is false, so the first state is
	 * always broadcast.
	 */
	private Boolean viewable;

	public ViewabilityThread(Context context, WeakReference<View> inspectedView,
			ViewabilityManager viewabilityManager, BucketsManager bucketsManager, long interval,
			LogsDispatcher logsDispatcher, ErrorManager errorManager) {
		this.context = context;
		this.inspectedView = inspectedView;
		this.viewabilityManager = viewabilityManager;
		this.bucketsManager = bucketsManager;
		this.interval = interval;
		this.logsDispatcher = logsDispatcher;
		this.errorManager = errorManager;
	}

	public void setViewabilityThreadCallback(ViewabilityThreadCallback callback) {
		this.callback = callback;
	}

	public void run() {
		try {
			View view = this.inspectedView.get();
			// A collected view ends the run without a sample or a callback.
			if (view == null) {
				return;
			}
			int percent = this.viewabilityManager.getVisiblePercent(view);
			// Example: a 300 by 250 view with 150 by 250 on screen gives 50, which counts as
			// viewable; 49 does not.
			boolean viewable = percent >= 50;
			// The whole interval is credited to the single state judged at this moment.
			this.bucketsManager.addTime(this.interval, viewable, this.context.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			if (percent != this.percent) {
				this.percent = percent;
				this.logsDispatcher.dispatchMessage("viewable percent " + percent, LogLevel.DEBUG);
				this.context.sendBroadcast(new Intent(DVSDK.VIEWABILITY_PCT_CHANGED_NOTIFICATION)
						.putExtra("percent", percent));
			}
			if (!Boolean.valueOf(viewable).equals(this.viewable)) {
				this.viewable = viewable;
				this.context.sendBroadcast(new Intent(DVSDK.VIEWABILITY_STATE_CHANGED_NOTIFICATION)
						.putExtra("viewable", viewable));
			}
			// Reached only after a sample; with no callback set, this throws and the exception
			// goes to the error manager.
			this.callback.viewabilityCheckFinished(this.inspectedView);
		} catch (Exception e) {
			this.errorManager.reportException(e);
		}
	}
}
