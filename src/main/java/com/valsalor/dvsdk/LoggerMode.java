package com.valsalor.dvsdk;

import com.valsalor.dvsdk.entities.LogLevel;

/**
 * Which messages reach the log: those of the mode's level and above.
 */
public enum LoggerMode {

	VERBOSE(LogLevel.VERBOSE), DEBUG(LogLevel.DEBUG), ERROR(LogLevel.ERROR);

	public final LogLevel lowestLevel;

	LoggerMode(LogLevel lowestLevel) {
		this.lowestLevel = lowestLevel;
	}
}
