package com.calvabex.actionx;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ActionX service: logs each read article.
 */
public class ActionX {

	public static void logReadArticle(Context context, String sectionLabel) {
		Log.i("ActionX", "read article in " + sectionLabel);
	}
}
