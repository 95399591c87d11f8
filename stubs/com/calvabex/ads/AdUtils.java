package com.calvabex.ads;

import android.app.Activity;
import android.util.Log;

import com.calvabex.utils.SectionHandler;

/**
 * Stand-in for the ad service: logs the banner ad that it was asked for.
 */
public class AdUtils {

	public static void loadBannerAd(Activity activity, SectionHandler.NewsSection section) {
		Log.i("AdUtils", "loadBannerAd " + section.mDfpBannerAd + " for " + section.mLabel);
	}
}
