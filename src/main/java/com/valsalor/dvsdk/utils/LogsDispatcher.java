package com.valsalor.dvsdk.utils;

import android.util.Log;

import com.valsalor.dvsdk.LoggerMode;
import com.valsalor.dvsdk.entities.LogLevel;

/**
 * Logs the SDK's messages whose level the logger mode lets through.
 */
public class LogsDispatcher {

	public static LoggerMode loggerMode = LoggerMode.ERROR;

	private static final int[] PRIORITIES = { Log.VERBOSE, Log.DEBUG, Log.ERROR };

	public void dispatchMessage(String message, LogLevel level) {
		if (level.compareTo(loggerMode.lowestLevel) >= 0) {
			Log.println(PRIORITIES[level.ordinal()], "DVSDK", message);
		}
	}
}
