package com.valsalor.dvsdk;

/**
 * Told when the SDK has taken a loaded ad.
 */
public interface DVCallback {

	void loaded();
}
