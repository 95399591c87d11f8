package com.valsalor.dvsdk.managers;

import android.graphics.Rect;
import android.view.View;

public class ViewabilityManager {

	/**
	 * The percentage of the view's area that is on screen.
	 */
	public int getVisiblePercent(View view) {
		Rect visible = new Rect();
		long area = (long) view.getWidth() * view.getHeight();
		if (area == 0 || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
			return 0;
		}
		return (int) (100L * visible.width() * visible.height() / area);
	}
}
