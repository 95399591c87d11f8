/*
 * Runs the measuring flow for one ad by scheduling three periodic jobs: a search for a web view
 * inside the measured view, tag injection into that web view, and viewability checks. The jobs and
 * requests it creates get this object as their callback, and the mode in the bootstrap data
 * decides which callback starts the next job. In advertiser mode a found web view starts tag
 * injection, and the injected tag info starts a visit request and the viewability checks. In
 * agency mode a returned impression id starts the checks, and in publisher mode each finished
 * check can start tag injection. Every report goes through APIManager under one key, hashId, and
 * stop() cancels the running jobs.
 */
package com.valsalor.dvsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.valsalor.dvsdk.entities.BootstrapData;
import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.entities.ModeDefinition;
import com.valsalor.dvsdk.entities.Visit;
import com.valsalor.dvsdk.threads.JSInjectionThreadCallback;
import com.valsalor.dvsdk.threads.TagThread;
import com.valsalor.dvsdk.threads.ViewabilityThread;
import com.valsalor.dvsdk.threads.ViewabilityThreadCallback;
import com.valsalor.dvsdk.threads.WebViewSearcherCallback;
import com.valsalor.dvsdk.threads.WebViewSearcherThread;
import com.valsalor.dvsdk.utils.BucketsSelector;
import com.valsalor.dvsdk.utils.FlowStateDefinition;
import com.valsalor.dvsdk.utils.LayoutTraverserUtil;
import com.valsalor.dvsdk.utils.LogsDispatcher;
import com.valsalor.dvsdk.utils.RequestUrlBuilder;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements the callback interfaces of its own jobs, so it can pass itself to each job and
 * request it creates.
 */
class FlowManagerImpl implements FlowManager, VisitRequestCallback,
		JSInjectionThreadCallback, ViewabilityThreadCallback,
		WebViewSearcherCallback {

	/**
	 * Key for every APIManager call from this flow, so two flows built with the same adId string
	 * report under the same key.
	 */
	final int hashId;

	protected final Context context;
	protected final LocationService locationService;
	protected final BootstrapData bootstrapData;
	protected final String apiKey;
	protected final WeakReference<View> inspectedView;
	protected final WeakReference<Activity> currentActivity;
	private final LayoutTraverserUtil layoutTraverserUtil;
	
	/**
	 * Given by the caller, while the short constructor makes new tag and search executors for each
	 * flow.
	 */
	final ScheduledExecutorService viewabilityExecutor;
	private final ScheduledExecutorService tagInjectionExecutor;
	
	
	private TagThread jsInjectionThread;
	
	/**
	 * Null means no viewability job is scheduled; startViewabilityInspection checks this, and the
	 * stop path resets it so the job can be scheduled again.
	 */
	ScheduledFuture scheduledViewabilityThread;
	private ScheduledFuture scheduledTagThread;
	ScheduledFuture scheduledViewSearchThread;
	/**
	 * Starts as stopped and changes only through start, paused, resumed and stop.
	 */
	protected FlowStateDefinition status;
	private boolean startedTagInspection;

	protected final LogsDispatcher logsDispatcher;
	final APIManager apiManager;
	protected WeakReference<WebView> inspectedWebView;
	private final ScheduledExecutorService viewSearchExecutor;
	private WebViewSearcherThread webViewSearcherThread;

	private final ErrorManager errorManager;
	/**
	 * Passed unchanged into the visit request.
	 */
	protected final int webViewsFoundCount;
	
	ViewabilityThread viewabilityThread;
	BucketsManager bucketsManager;
	private final String adId;

	FlowManagerImpl(Context context,
			LocationService locationService,
			APIManager apiManager,
			String apiKey,
			BootstrapData bootstrapData,
			ScheduledExecutorService viewabilityThreadExecutor,
			long scanInterval,
			WeakReference<View> view,
			WeakReference<Activity> activity,
			RequestUrlBuilder urlBuilder,
			BucketsSelector selectedBucket,
			ViewabilityManager viewabilityInspector,
			LogsDispatcher logsDispatcher,
			LayoutTraverserUtil layoutTraverserUtil,
			ErrorManager errorManager,
			int webViewsFoundCount,
			String adId) {
		
		// Passes null for the viewability thread and buckets manager, which the setters can supply
		// later, and makes the tag and search executors.
		this(context,
				locationService,
				apiManager,
				null,
				null,
				apiKey,
				bootstrapData,
				viewabilityThreadExecutor,
				Executors.newSingleThreadScheduledExecutor(),
				Executors.newSingleThreadScheduledExecutor(),
				scanInterval,
				view,
				activity,
				urlBuilder,
				selectedBucket,
				viewabilityInspector,
				logsDispatcher,
				layoutTraverserUtil,
				errorManager,
				webViewsFoundCount,
				adId);
	}	

	/**
	 * Main constructor; a viewability thread given here is registered with this flow as its
	 * callback right away.
	 */
	FlowManagerImpl(Context context,
			LocationService locationService,
			APIManager apiManager,
			ViewabilityThread viewabilityThread,
			BucketsManager bucketsManager,
			String apiKey,
			BootstrapData bootstrapData,
			ScheduledExecutorService viewabilityThreadExecutor,
			ScheduledExecutorService tagInjectionExecutor,
			ScheduledExecutorService webViewSearchExecutor,
			long scanInterval,
			WeakReference<View> view,
			WeakReference<Activity> activity,
			RequestUrlBuilder urlBuilder,
			BucketsSelector selectedBucket,
			ViewabilityManager viewabilityInspector,
			LogsDispatcher logsDispatcher,
			LayoutTraverserUtil layoutTraverserUtil,
			ErrorManager errorManager,
			int webViewsFoundCount,
			String adId) {
		this.status = FlowStateDefinition.adStoppedDef;
		this.apiKey = apiKey;
		this.bootstrapData = bootstrapData;
		this.inspectedView = view;
		this.currentActivity = activity;
		this.apiManager = apiManager;
		this.bucketsManager = bucketsManager;
		this.viewabilityThread = viewabilityThread;
		this.adId = adId;
		
		// When adId is null, the view must still be reachable here, because its hash becomes the
		// key.
		this.hashId = this.adId == null ? this.inspectedView.get().hashCode()
				: this.adId.hashCode();
		
		if (this.viewabilityThread != null) {
			this.viewabilityThread.setViewabilityThreadCallback(this); 
		}

		this.webViewsFoundCount = webViewsFoundCount;
		this.viewabilityExecutor = viewabilityThreadExecutor;
		this.tagInjectionExecutor = tagInjectionExecutor;
		this.layoutTraverserUtil = layoutTraverserUtil;
		this.logsDispatcher = logsDispatcher;
		this.errorManager = errorManager;
		this.viewSearchExecutor = webViewSearchExecutor;
		this.context = context;
		this.locationService = locationService;
	}

	/**
	 * Uses the web view found by the search and runs once at once, then every jsInterval
	 * milliseconds.
	 */
	private void startTagInspection() {
		logsDispatcher.dispatchMessage("startTagInspection ", LogLevel.VERBOSE);
		this.jsInjectionThread = new TagThread(bootstrapData,
				this.inspectedWebView, this, this.logsDispatcher,
				this.errorManager);
		this.scheduledTagThread = this.tagInjectionExecutor
				.scheduleAtFixedRate(this.jsInjectionThread, 0,
						bootstrapData.getJsInterval(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Cancels both jobs with interruption and clears the futures so they can be rescheduled, then
	 * passes nulls rather than hashId to clear the impression id and tag info.
	 */
	private void stopInspectorsAndDeleteJSImpressionId() {
		if (scheduledViewabilityThread != null) {
			this.scheduledViewabilityThread.cancel(true);
			this.scheduledViewabilityThread = null;
		}

		if (this.scheduledTagThread != null) {
			this.scheduledTagThread.cancel(true);
			this.scheduledTagThread = null;
		}

		apiManager.setJsImpressionId(null, null);
		apiManager.setTagInfo(null, null);

	}

	/**
	 * Uses the adId stored at construction, unlike complete, mute and the quartile methods, which
	 * report the adId they are given.
	 */
	public void adImpression() {
		apiManager.executeEventRequest(this.hashId, this.adId, "impression", null);
	}

	public void complete(String adId) {
		apiManager.executeEventRequest(this.hashId, adId, "complete", null);
	}

	public BucketsManager getBucketsManager() {
		return this.bucketsManager;

	}

	public FlowStateDefinition getStatus() {
		return this.status;

	}

	public void mute(String adId) {
		apiManager.executeEventRequest(this.hashId, adId, "mute", null);
	}

	/**
	 * Only changes status; no event is sent and the scheduled jobs keep running.
	 */
	public void paused(String adId) {
		this.status = FlowStateDefinition.adPausedDef;

	}

	public void resumed() {
		this.status = FlowStateDefinition.adStartedDef;

	}

	public void setBucketsManager(BucketsManager bucketsManager) {
		this.bucketsManager = bucketsManager;

	}

	/**
	 * Sends the view size in density-independent units, for example 640 pixels at density 2.0
	 * becomes 320, along with the four bucket accumulations. bucketsManager must be set by then.
	 */
	public void start(View view, String adId) {
		DisplayMetrics displayMetrics = this.context.getResources()
				.getDisplayMetrics();

		this.status = FlowStateDefinition.adStartedDef;

		// The stored view wins over the argument, and if neither is available nothing is sent,
		// though status has already changed.
		if (this.inspectedView != null && this.inspectedView.get() != null) {
			apiManager.executeMeasuredRequest(this.hashId, inspectedView.get()
					.getWidth() / displayMetrics.density, inspectedView.get()
					.getHeight() / displayMetrics.density, adId, bucketsManager
					.getViewablePortraitAccumulation(), bucketsManager
					.getViewableLandscapeAccumulation(), bucketsManager
					.getTotalPortraitAccumulation(), bucketsManager
					.getTotalLandscapeAccumulation());
		}

		else if (view != null) {
			apiManager.executeMeasuredRequest(this.hashId,
					view.getWidth() / displayMetrics.density, view.getHeight()
							/ displayMetrics.density, adId, bucketsManager
							.getViewablePortraitAccumulation(), bucketsManager
							.getViewableLandscapeAccumulation(), bucketsManager
							.getTotalPortraitAccumulation(), bucketsManager
							.getTotalLandscapeAccumulation());
		}
	}

	public void stop() {
		this.status = FlowStateDefinition.adStoppedDef;
		// A search still running is cancelled but kept, so that resumed tracking can start it again.
		if (this.scheduledViewSearchThread != null) {
			this.scheduledViewSearchThread.cancel(true);
		}
		stopInspectorsAndDeleteJSImpressionId();
	}

	/**
	 * Searches the reference it is given, which need not be the stored inspectedView.
	 */
	void startSearchWebView(WeakReference<View> inspectedView) {
		logsDispatcher.dispatchMessage("startSearchWebView ", LogLevel.DEBUG);
		this.webViewSearcherThread = new WebViewSearcherThread(inspectedView,
				this.layoutTraverserUtil, this.logsDispatcher,
				this.errorManager, this);
		// Searches every 100 ms from now until viewSearchSucceeded, viewSearchFailed or stop() cancels
		// it.
		this.scheduledViewSearchThread = this.viewSearchExecutor
				.scheduleAtFixedRate(this.webViewSearcherThread, 0, 100,
						TimeUnit.MILLISECONDS);
	}

	/**
	 * Stops further injection attempts; viewability inspection is not started on this path.
	 */
	public void tagInjectorFailed(WeakReference<WebView> webView) {
		if (this.scheduledTagThread != null) {
			this.scheduledTagThread.cancel(true);
		}
	}

	/**
	 * Only advertiser mode continues from tag info, by requesting a visit with this flow as its
	 * callback and then starting viewability checks; other modes only record the tag info.
	 */
	public void tagInjectorFinishedTagInfoInjection(
			WeakReference<WebView> webView, String tagInfo) {
		apiManager.setTagInfo(this.hashId, tagInfo);

		if (bootstrapData.getMode() == ModeDefinition.AdvertiserMode) {
			apiManager.executeVisitRequest(this.apiKey, inspectedWebView,
					this.hashId, this.currentActivity, this,
					this.webViewsFoundCount, tagInfo);

			this.startViewabilityInspection();
		}
	}

	/**
	 * For example 'abc' and "abc" both become abc. Repeated successes cannot schedule viewability
	 * twice, because startViewabilityInspection checks for an existing job.
	 */
	public void tagInjectorSucceeded(WeakReference<WebView> webView,
			String jsImpId) {

		// strip quotes left around the value returned from JavaScript
		jsImpId = jsImpId.replace("'", "").replace("\"", "");
		apiManager.setJsImpressionId(this.hashId, jsImpId);

		if (bootstrapData.getMode() == ModeDefinition.AgencyMode) {
			this.startViewabilityInspection();
		}
	}

	/**
	 * Once the tag job reports that all injections are done, it is cancelled.
	 */
	public void tagInjectorFinishedAllInjections(WeakReference<WebView> webView) {
		if (this.scheduledTagThread != null) {
			this.scheduledTagThread.cancel(true);
		}
	}

	/**
	 * Like durationChange and linearChange, this reports under the adId stored at construction.
	 */
	public void volumeChange() {
		apiManager.executeEventRequest(this.hashId, this.adId, "volumeChange", null);
	}

	public void durationChange() {
		apiManager.executeEventRequest(this.hashId, this.adId, "durationChange", null);
	}

	public void linearChange() {
		apiManager.executeEventRequest(this.hashId, this.adId, "linearChange", null);
	}

	public void thirdQuartile(String adId) {
		apiManager.executeEventRequest(this.hashId, adId, "thirdQuartile", null);
	}

	public void midpoint(String adId) {
		apiManager.executeEventRequest(this.hashId, adId, "midpoint", null);
	}

	public void firstQuartile(String adId) {
		apiManager.executeEventRequest(this.hashId, adId, "firstQuartile", null);
	}

	public void load(String adId) {
		apiManager.executeEventRequest(this.hashId, adId, "load", null);
	}
	/**
	 * Needed after the short constructor, which passes null; it does not schedule the thread, so
	 * startViewabilityInspection must run afterwards.
	 */
	public void setViewabilityThread(ViewabilityThread viewabilityThread) {
		
		this.viewabilityThread = viewabilityThread;
		
		if (this.viewabilityThread != null) {
			
			this.viewabilityThread.setViewabilityThreadCallback(this); 
		}
		
	}


	/**
	 * Does nothing while a job is already scheduled or no thread is set; otherwise it checks at
	 * once and then every viewabilityInterval milliseconds.
	 */
	void startViewabilityInspection() {
		logsDispatcher.dispatchMessage("startViewabilityInspection ",
				LogLevel.VERBOSE);

		if (this.scheduledViewabilityThread == null 
				&& this.viewabilityThread != null) {
			
			this.scheduledViewabilityThread = this.viewabilityExecutor
					.scheduleAtFixedRate(this.viewabilityThread, 0,
							bootstrapData.getViewabilityInterval(),
							TimeUnit.MILLISECONDS);

		}

	}

	/**
	 * In publisher mode, tag injection waits for a viewability check after the web view is found,
	 * and it starts once because jsInjectionThread stays set afterwards.
	 */
	public void viewabilityCheckFinished(WeakReference<View> inspectedView) {

		if (bootstrapData.getMode() == ModeDefinition.PublisherMode
				&& this.inspectedWebView != null
				&& this.jsInjectionThread == null) {
			this.startTagInspection();
		}
	}



	/**
	 * The null check means the cancel and executor shutdown happen only on the first report.
	 */
	public void viewSearchFailed() {

		logsDispatcher.dispatchMessage("viewSearchFailed", LogLevel.ERROR);
		if (this.scheduledViewSearchThread != null) {
			this.scheduledViewSearchThread.cancel(true);
			this.scheduledViewSearchThread = null;
			this.viewSearchExecutor.shutdownNow();
		}
	}

	public void viewSearchSucceeded(WeakReference<WebView> inspectedWebView) {
		logsDispatcher.dispatchMessage("viewSearchSucceeded", LogLevel.ERROR);
		// we succeeded finding web view, stop searching
		if (this.scheduledViewSearchThread != null) {
			this.scheduledViewSearchThread.cancel(true);
			this.scheduledViewSearchThread = null;
			this.viewSearchExecutor.shutdownNow();
		}

		// The found web view is kept in every mode; publisher mode starts tag injection from it
		// after a viewability check. The flag makes tag inspection start at most once.
		this.inspectedWebView = inspectedWebView;
		if (!this.startedTagInspection
				&& bootstrapData.getMode() == ModeDefinition.AdvertiserMode) {
			
			this.startedTagInspection = true;

			this.startTagInspection();
		}
	}



	/**
	 * Forwards the message as an error request.
	 */
	public void visitRequestFailed(String errorMsg) {

		apiManager.executeErrorRequest(errorMsg);
	}

	/**
	 * Stores the visit under hashId and hands it to the tag thread if one exists; if the visit
	 * arrives first, only APIManager holds it.
	 */
	public void visitRequestFinished(Visit visit) {
		apiManager.setVisit(this.hashId, visit);

		if (this.jsInjectionThread != null) {
			this.jsInjectionThread.setVisit(visit);
		}
	}

}
