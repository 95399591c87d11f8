/*
 * Log message levels in rising order, VERBOSE lowest and ERROR highest.
 */
package com.valsalor.dvsdk.entities;

public enum LogLevel {

	VERBOSE, DEBUG, ERROR
}
