package com.calvabex.analytics;

import android.util.Log;

/**
 * Stand-in for the comScore service: logs each event.
 */
public class ComScoreAnalytics {

	public static void onLogEvent(String name, String label) {
		Log.i("ComScoreAnalytics", name + ": " + label);
	}
}
