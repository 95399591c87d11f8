package com.valsalor.dvsdk.managers;

/**
 * Reports the SDK's failures to the service.
 */
public class ErrorManager {

	private final APIManager apiManager;

	public ErrorManager(APIManager apiManager) {
		this.apiManager = apiManager;
	}

	public void reportException(Exception e) {
		this.apiManager.executeErrorRequest(e.toString());
	}
}
