/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.valsalor.dvsdk.utils;

public class BucketsSelector {
}
