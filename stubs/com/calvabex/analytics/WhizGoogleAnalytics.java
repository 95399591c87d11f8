/*
 * Each call only writes one Android log line.
 */
package com.calvabex.analytics;

import android.util.Log;

/**
 * Stand-in for the Google Analytics service: logs each event.
 */
public class WhizGoogleAnalytics {

	public static void logEvent(String category, String action, String label, String sectionLabel, String uri,
			String extra) {
		Log.i("WhizGoogleAnalytics", category + "/" + action + " " + label + " [" + sectionLabel + "] " + uri);
	}

	public static void logSocialEvent(String network, String uri, String sectionLabel, String extra) {
		Log.i("WhizGoogleAnalytics", network + " " + uri + " [" + sectionLabel + "]");
	}
}
