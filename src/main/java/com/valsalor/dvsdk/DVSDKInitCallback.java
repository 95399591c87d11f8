package com.valsalor.dvsdk;

/**
 * Told whether init succeeded.
 */
public interface DVSDKInitCallback {

	void onInitSuccess();

	void onInitFailure(String errorMessage);
}
