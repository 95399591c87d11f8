/*
 * Collects WebViews by a recursive, depth-first walk in child index order.
 */
package com.valsalor.dvsdk.utils;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class LayoutTraverserUtil {

	/**
	 * The WebViews at and under the view.
	 */
	public List<WebView> findWebViews(View view) {
		List<WebView> found = new ArrayList<WebView>();
		// Checked before ViewGroup because WebView is itself a ViewGroup; any views inside a
		// WebView are not searched.
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(findWebViews(group.getChildAt(i)));
			}
		}
		return found;
	}
}
