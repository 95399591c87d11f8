package com.calvabex.activity;

import android.content.Context;

import com.calvabex.utils.ConfigPrefs;

public class StoryView {

	/**
	 * Loads the stored font size into the shared text size, when one is stored.
	 */
	public static void readPrefValues(Context context) {
		int fontSize = new ConfigPrefs.UserPrefs(context).getFontSize();
		if (fontSize > 0)
			StoryViewForPush.mTextSize = fontSize;
	}
}
