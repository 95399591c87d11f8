package com.calvabex.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service: logs each event.
 */
public class Analytics {

	public static void logEvent(String event, String key, String value) {
		Log.i("Analytics", event + " " + key + "=" + value);
	}

	public static void logSocialEvent(String network, String uri) {
		Log.i("Analytics", network + " " + uri);
	}
}
