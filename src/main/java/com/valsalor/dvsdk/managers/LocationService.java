/*
 * Declares an empty public class that holds no state and no methods.
 */
package com.valsalor.dvsdk.managers;

public class LocationService {
}
