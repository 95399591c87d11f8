package com.calvabex.utils;

import android.app.Application;
import android.content.Context;

public class MFApp extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * A phone is a device whose smallest width is below 600dp.
	 */
	public static boolean isPhone() {
		return mContext.getResources().getConfiguration().smallestScreenWidthDp < 600;
	}
}
