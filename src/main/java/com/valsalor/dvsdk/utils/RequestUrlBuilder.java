package com.valsalor.dvsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Builds the service's URLs from the address that the host app's manifest sets.
 */
public class RequestUrlBuilder {

	public static final String SERVICE_URL_KEY = "com.valsalor.dvsdk.SERVICE_URL";

	private final String serviceUrl;

	public RequestUrlBuilder(Context context) throws PackageManager.NameNotFoundException {
		this.serviceUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(SERVICE_URL_KEY);
	}

	/**
	 * The request's URL with the given names and values as its query; null values are left out.
	 */
	public String build(String request, String... namesAndValues) {
		Uri.Builder builder = Uri.parse(this.serviceUrl + request).buildUpon();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				builder.appendQueryParameter(namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		return builder.build().toString();
	}
}
