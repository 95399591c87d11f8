package com.valsalor.dvsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.valsalor.dvsdk.managers.DVSDKServiceImpl;

import java.io.InputStream;
import java.util.Dictionary;

/**
 * Static entry point. Every call forwards to the shared service instance, and most calls do
 * nothing when no instance exists yet.
 */
public class DVSDK {

	/**
	 * Notification to indicate Viewability status change
	 */
	public static final String VIEWABILITY_STATE_CHANGED_NOTIFICATION = "VIEWABILITY_STATE_CHANGED_NOTIFICATION";

	/**
	 * Notification to indicate Viewability percent change
	 */
	public static final String VIEWABILITY_PCT_CHANGED_NOTIFICATION = "VIEWABILITY_PCT_CHANGED_NOTIFICATION";

	/**
	 * Notification to indicate change to message sending events, used for debug
	 * purposes.
	 */
	public static final String MESSAGE_SENT_NOTIFICATION = "MESSAGE_SENT_NOTIFICATION";

	/**
	 * Notification to indicate some change in buckets array, used for debug
	 * purposes.
	 */
	public static final String BUCKETS_ARRAY_CHANGED_NOTIFICATION = "BUCKETS_ARRAY_CHANGED_NOTIFICATION";

	
	/**
	 * Starts the DVSDK's main execution.
	 * 
	 * @param context
	 * 		The running application context.
	 * @param apiKey
	 * 		The ValsaLor API Key.
	 */
	public static void init(Context context, String apiKey) {
		
		// Only forwards; any check of the key or context is done by the service.
		DVSDKServiceImpl.getInstance().init(context, apiKey);
	}

	/**
	 * Starts the DVSDK's main execution.
	 * 
	 * @param context
	 * 		The running application context.
	 * @param apiKey
	 * 		The ValsaLor API Key.
	 * @param callback
	 * 		Init callback.
	 */
	public static void init(Context context, String apiKey,
			DVSDKInitCallback callback) {
		
		DVSDKServiceImpl.getInstance().init(context, apiKey, callback);
	}

	/**
	 * Static on the service, so it works before any instance exists.
	 */
	public static void setLoggerMode(LoggerMode mode) {
		
		DVSDKServiceImpl.setLoggerMode(mode);
	}

	/**
	 * Checks whether the SDK is initialized.
	 * 
	 * @return boolean value.
	 */
	public static boolean isInitialized() {

		// Without an instance this reports false instead of throwing.
		return DVSDKServiceImpl.getInstance() == null ? false
				: DVSDKServiceImpl.getInstance().isInitialized();
	}

	/**
	 * Return whether the DVSDK is running or not.
	 * @return a boolean value, true for running
	 */
	public static boolean isRunning() {

		// False when no instance exists, as with isInitialized.
		return DVSDKServiceImpl.getInstance() == null ? false
				: DVSDKServiceImpl.getInstance().isRunning();
	}

	/**
	 * Starting to measure ad.
	 * 
	 * @param activity
	 * 		Activity that the ad is mounted on
	 * @param adView
	 * 		The ad view to measure
	 */
	public static void startMeasuringAd(Activity activity, View adView) {

		// Without an instance the call is dropped and no measuring starts.
		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().startMeasuringAd(activity, adView);
		}
	}

	/**
	 * Stopping to measure ad.
	 * 
	 * @param adView
	 * 		The ad view to measure
	 */
	public static void stopMeasuringAd(View adView) {

		// Dropped when no instance exists, like the other ad calls.
		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().stopMeasuringAd(adView);
		}
	}

	/**
	 * Resuming the tracking.
	 */
	public static void resumeTracking() {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().resumeTracking();
		}
	}

	/**
	 * Stopping the tracking.
	 */
	public static void stopTracking() {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().stopTracking();
		}
	}

	/**
	 * Triggers SDK as if an ad finished loading.
	 * @param dvCallback action to be sent when DVSDK loaded successfully.
	 * @param webView current view that the Controller is going to measure
	 * @param htmlContent the current HTML content loaded to the WebView
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adLoaded(DVCallback dvCallback, View webView,
			InputStream htmlContent, String adId) {

		// The stream and callback go to the service unchanged; without an instance nothing reads
		// the stream.
		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adLoaded(dvCallback, webView,
					htmlContent, adId);
		}
	}

	/**
	 * Triggers start event to adId
	 * @param view current view that the Controller is going to measure
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adStarted(View view, String adId) {

		// The adId ties this start to later events for the same ad.
		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adStarted(view, adId);
		}
	}

	/**
	 * triggers first quartile event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adVideoFirstQuartile(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adVideoFirstQuartile(adId);
		}
	}

	/**
	 * triggers midpoint event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adVideoMidpoint(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adVideoMidpoint(adId);
		}
	}

	/**
	 * triggers third quartile event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adVideoThirdQuartile(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adVideoThirdQuartile(adId);
		}
	}

	/**
	 * triggers complete event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adVideoComplete(String adId) {

		DVSDKServiceImpl.getInstance().adVideoComplete(adId);
		
	}

	/**
	 * triggers common event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 * @param dict key-value dictionary of additional information regarding event
	 * @param eventName the name of the event
	 */
	public static void adVideoEvent(String adId, Dictionary dict,
			String eventName) {

		// The dictionary and event name are forwarded as given.
		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adVideoEvent(adId, dict, eventName);
		}
	}

	/**
	 * triggers pause event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adPaused(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adPaused(adId);
		}
	}

	/**
	 * triggers resume event to adId
	 * @param pausedView current view that the Controller is going to measure
	 * @param adId an ad id used later for communicating with listener services
	 */
	public static void adResumed(View pausedView, String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adResumed(pausedView, adId);
		}
	}

	/**
	 * triggers playing event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adPlaying(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adPlaying(adId);
		}
	}

	/**
	 * triggers mute event to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adMute(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adMute(adId);
		}
	}

	/**
	 * triggers volume change to adId
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adVolumeChange(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adVolumeChange(adId);
		}
	}

	/**
	 * triggers duration change event to adId.
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adDurationChange(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adDurationChange(adId);
		}
	}

	/**
	 * triggers linear change event to adId.
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adLinearChange(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adLinearChange(adId);
		}
	}

	/**
	 * Sending stop event to adId.
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adStopped(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adStopped(adId);
		}
	}

	/**
	 * Sending impression event to adId.
	 * @param adId an ad id used later for communicating with listener services.
	 */
	public static void adImpression(String adId) {

		if (DVSDKServiceImpl.getInstance() != null) {

			DVSDKServiceImpl.getInstance().adImpression(adId);
		}
	}
	
	/**
	 * Returns the SDK version.
	 * @param context the application context
	 * @return package version
	 */
	public static String getVersion(Context context) {

        // Static on the service, so the version is available whether or not init has run.
        return DVSDKServiceImpl.getVersion(context);
    }
}
