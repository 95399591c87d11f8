/*
 * AppPrefs returns fixed strings from the app's resources, while UserPrefs reads and writes the
 * reader's font size in the private UserPrefs shared preferences file.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvabex.mflib_common.R;

public class ConfigPrefs {

	/**
	 * The app's config strings.
	 */
	public static class AppPrefs {

		private final Context mContext;

		public AppPrefs(Context context) {
			mContext = context;
		}

		public String getDfpBannerAd() {
			return mContext.getString(R.string.dfpBannerAd);
		}

		public String getPaperName() {
			return mContext.getString(R.string.paperName);
		}

		public String getTwitterHandle() {
			return mContext.getString(R.string.twitterHandle);
		}
	}

	/**
	 * The reader's choices; a font size of 0 means none is stored.
	 */
	public static class UserPrefs {

		private final SharedPreferences mPrefs;

		public UserPrefs(Context context) {
			mPrefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
		}

		public int getFontSize() {
			return mPrefs.getInt("fontSize", 0);
		}

		public void setFontSize(int fontSize) {
			// apply writes to disk in the background but updates memory at once, so a following
			// getFontSize already sees the new value.
			mPrefs.edit().putInt("fontSize", fontSize).apply();
		}
	}
}
