/*
 * Runs the SDK as a lazily made singleton. init builds the request manager and error reporter,
 * then fetches bootstrap data on a new thread and sets initialized and running only when that
 * fetch succeeds. Each ad is tracked by a FlowManagerImpl in flows. A display ad is keyed by its
 * view and starts with a web view search. Loaded and video ads are keyed by their adId string.
 * newFlow and flowFor read bootstrapData, so they need init to have finished.
 */
package com.valsalor.dvsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.valsalor.dvsdk.DVCallback;
import com.valsalor.dvsdk.DVSDKInitCallback;
import com.valsalor.dvsdk.LoggerMode;
import com.valsalor.dvsdk.entities.BootstrapData;
import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.threads.ViewabilityThread;
import com.valsalor.dvsdk.utils.BucketsSelector;
import com.valsalor.dvsdk.utils.LayoutTraverserUtil;
import com.valsalor.dvsdk.utils.LogsDispatcher;
import com.valsalor.dvsdk.utils.RequestUrlBuilder;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Dictionary;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The SDK's one service: it keeps the bootstrap data and a flow for each measured ad, keyed by its
 * ad view or its adId.
 */
public class DVSDKServiceImpl {

	private static DVSDKServiceImpl instance;

	/**
	 * A ConcurrentHashMap lets stopTracking and resumeTracking iterate while entries are added or
	 * removed; keys are a View from startMeasuringAd and an adId String otherwise.
	 */
	final Map<Object, FlowManagerImpl> flows = new ConcurrentHashMap<Object, FlowManagerImpl>();
	private final LogsDispatcher logsDispatcher = new LogsDispatcher();
	private final LayoutTraverserUtil layoutTraverserUtil = new LayoutTraverserUtil();
	private Context context;
	private String apiKey;
	private RequestUrlBuilder urlBuilder;
	private APIManager apiManager;
	private ErrorManager errorManager;
	private BootstrapData bootstrapData;
	/**
	 * volatile, so the bootstrap thread's writes are seen by callers of isInitialized and
	 * isRunning on other threads.
	 */
	private volatile boolean initialized;
	private volatile boolean running;

	public static synchronized DVSDKServiceImpl getInstance() {
		if (instance == null) {
			instance = new DVSDKServiceImpl();
		}
		return instance;
	}

	public static void setLoggerMode(LoggerMode mode) {
		LogsDispatcher.loggerMode = mode;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public void init(Context context, String apiKey) {
		init(context, apiKey, null);
	}

	/**
	 * Checks the context and key, then asks the service for bootstrap data off the UI thread; the
	 * callback hears from that thread.
	 */
	public void init(Context context, String apiKey, final DVSDKInitCallback callback) {
		// Both flags drop to false first, so a repeated init reports not initialized until its own
		// bootstrap succeeds.
		this.initialized = false;
		this.running = false;
		try {
			if (context == null || apiKey == null || apiKey.isEmpty()) {
				throw new IllegalArgumentException("a context and an API key are needed");
			}
			// The application context is kept instead of the one passed in, so an Activity passed
			// here is not held by the singleton.
			this.context = context.getApplicationContext();
			this.apiKey = apiKey;
			this.urlBuilder = new RequestUrlBuilder(this.context);
			this.apiManager = new APIManager(this.context, apiKey, this.urlBuilder);
			this.errorManager = new ErrorManager(this.apiManager);
		} catch (Exception e) {
			// Bad arguments fail at once: the callback hears on the caller's thread and no
			// bootstrap thread starts.
			initFailed(callback, e);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The volatile write to initialized comes after this one, so a thread that
					// sees isInitialized true also sees bootstrapData.
					bootstrapData = apiManager.executeBootstrapRequest();
					initialized = true;
					running = true;
					if (callback != null) {
						callback.onInitSuccess();
					}
				} catch (Exception e) {
					initFailed(callback, e);
				}
			}
		}).start();
	}

	private void initFailed(DVSDKInitCallback callback, Exception e) {
		this.logsDispatcher.dispatchMessage("init failed: " + e, LogLevel.ERROR);
		if (callback != null) {
			callback.onInitFailure(e.toString());
		}
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * The viewability thread and the flow share one view reference, one ViewabilityManager and one
	 * BucketsManager; three scheduled executors are made fresh for each flow.
	 */
	private FlowManagerImpl newFlow(Activity activity, View view, String adId, int webViewsFoundCount) {
		WeakReference<View> viewReference = new WeakReference<View>(view);
		BucketsManager bucketsManager = new BucketsManager(this.context);
		ViewabilityManager viewabilityManager = new ViewabilityManager();
		return new FlowManagerImpl(this.context, new LocationService(), this.apiManager,
				new ViewabilityThread(this.context, viewReference, viewabilityManager, bucketsManager,
						this.bootstrapData.getViewabilityInterval(), this.logsDispatcher, this.errorManager),
				bucketsManager, this.apiKey, this.bootstrapData, Executors.newSingleThreadScheduledExecutor(),
				Executors.newSingleThreadScheduledExecutor(), Executors.newSingleThreadScheduledExecutor(),
				this.bootstrapData.getViewabilityInterval(), viewReference,
				new WeakReference<Activity>(activity), this.urlBuilder, new BucketsSelector(),
				viewabilityManager, this.logsDispatcher, this.layoutTraverserUtil, this.errorManager,
				webViewsFoundCount, adId);
	}

	public void startMeasuringAd(Activity activity, View adView) {
		FlowManagerImpl flow = newFlow(activity, adView, null,
				this.layoutTraverserUtil.findWebViews(adView).size());
		// Keyed by the view object itself, so stopMeasuringAd has to get the same instance.
		this.flows.put(adView, flow);
		flow.startSearchWebView(flow.inspectedView);
	}

	public void stopMeasuringAd(View adView) {
		// remove both ends tracking and drops the entry, so a second call for the same view does
		// nothing.
		FlowManagerImpl flow = this.flows.remove(adView);
		if (flow != null) {
			flow.stop();
		}
	}

	public void stopTracking() {
		for (FlowManagerImpl flow : this.flows.values()) {
			flow.stop();
		}
		this.running = false;
	}

	public void resumeTracking() {
		this.running = true;
		for (FlowManagerImpl flow : this.flows.values()) {
			// The web view search restarts only for a flow whose scheduled search was cancelled;
			// one with a null handle is left alone, while viewability inspection restarts for
			// every flow.
			if (flow.scheduledViewSearchThread != null && flow.scheduledViewSearchThread.isCancelled()) {
				flow.startSearchWebView(flow.inspectedView);
			}
			flow.startViewabilityInspection();
		}
	}

	public void adLoaded(DVCallback dvCallback, View webView, InputStream htmlContent, String adId) {
		String html;
		// The \A delimiter reads the whole stream as one token. Scanner swallows IOExceptions, so
		// ioException is checked to report the real cause when next throws.
		Scanner scanner = new Scanner(htmlContent, "UTF-8").useDelimiter("\\A");
		try {
			html = scanner.next();
		} catch (Exception e) {
			this.errorManager.reportException(scanner.ioException() != null ? scanner.ioException() : e);
			return;
		}
		// A loaded ad counts as one web view and is keyed by adId; the view is cast to WebView, so
		// it has to be one.
		FlowManagerImpl flow = newFlow(null, webView, adId, 1);
		flow.inspectedWebView = new WeakReference<WebView>((WebView) webView);
		this.flows.put(adId, flow);
		// The ad's HTML is kept as tag info, so later requests sent with this hashId carry it.
		this.apiManager.setTagInfo(flow.hashId, html);
		flow.load(adId);
		flow.startViewabilityInspection();
		dvCallback.loaded();
	}

	/**
	 * The adId's flow; one is made, with its buckets and viewability thread set, when there is none.
	 */
	private FlowManagerImpl flowFor(View view, String adId) {
		// The view is used only when a flow is made here; an existing flow keeps the view it was
		// made with.
		FlowManagerImpl flow = this.flows.get(adId);
		if (flow == null) {
			WeakReference<View> viewReference = new WeakReference<View>(view);
			ViewabilityManager viewabilityManager = new ViewabilityManager();
			BucketsManager bucketsManager = new BucketsManager(this.context);
			// This constructor takes no viewability thread or buckets, so both are set right after
			// it, before the flow is stored.
			flow = new FlowManagerImpl(this.context, new LocationService(), this.apiManager, this.apiKey,
					this.bootstrapData, Executors.newSingleThreadScheduledExecutor(),
					this.bootstrapData.getViewabilityInterval(), viewReference, new WeakReference<Activity>(null),
					this.urlBuilder, new BucketsSelector(), viewabilityManager, this.logsDispatcher,
					this.layoutTraverserUtil, this.errorManager, 0, adId);
			flow.setBucketsManager(bucketsManager);
			flow.setViewabilityThread(new ViewabilityThread(this.context, viewReference, viewabilityManager,
					bucketsManager, this.bootstrapData.getViewabilityInterval(), this.logsDispatcher,
					this.errorManager));
			this.flows.put(adId, flow);
		}
		return flow;
	}

	public void adStarted(View view, String adId) {
		// adStarted is the one event call that passes a view; if another event for this adId came
		// first, the flow already exists with a null view.
		flowFor(view, adId).start(view, adId);
	}

	public void adImpression(String adId) {
		flowFor(null, adId).adImpression();
	}

	public void adVideoFirstQuartile(String adId) {
		flowFor(null, adId).firstQuartile(adId);
	}

	public void adVideoMidpoint(String adId) {
		flowFor(null, adId).midpoint(adId);
	}

	public void adVideoThirdQuartile(String adId) {
		flowFor(null, adId).thirdQuartile(adId);
	}

	public void adVideoComplete(String adId) {
		flowFor(null, adId).complete(adId);
	}

	public void adMute(String adId) {
		flowFor(null, adId).mute(adId);
	}

	public void adVolumeChange(String adId) {
		flowFor(null, adId).volumeChange();
	}

	public void adDurationChange(String adId) {
		flowFor(null, adId).durationChange();
	}

	public void adLinearChange(String adId) {
		flowFor(null, adId).linearChange();
	}

	public void adPaused(String adId) {
		// Pause, resume and stop never make a flow; with no flow for the adId, only the event
		// request is sent.
		FlowManagerImpl flow = this.flows.get(adId);
		if (flow != null) {
			flow.paused(adId);
		}
		// The hashId is adId.hashCode(), so the request picks up whatever values APIManager keeps
		// under that number.
		this.apiManager.executeEventRequest(adId.hashCode(), adId, "paused", null);
	}

	public void adResumed(View pausedView, String adId) {
		FlowManagerImpl flow = this.flows.get(adId);
		if (flow != null) {
			flow.resumed();
		}
		this.apiManager.executeEventRequest(adId.hashCode(), adId, "resumed", null);
	}

	public void adStopped(String adId) {
		FlowManagerImpl flow = this.flows.get(adId);
		if (flow != null) {
			flow.stop();
		}
		this.apiManager.executeEventRequest(adId.hashCode(), adId, "stopped", null);
	}

	public void adPlaying(String adId) {
		this.apiManager.executeEventRequest(adId.hashCode(), adId, "playing", null);
	}

	public void adVideoEvent(String adId, Dictionary dict, String eventName) {
		this.apiManager.executeEventRequest(adId.hashCode(), adId, eventName, dict);
	}
}
