package com.calvabex.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.calvabex.mflib_common.R;

public class UIUtils {

	public static void paintBanner(ImageView bannerImage, View header) {
		bannerImage.setImageResource(R.drawable.banner);
		header.setBackgroundColor(header.getResources().getColor(R.color.header));
	}

	/**
	 * Sizes 1 to 5 go from the smallest to the largest text; 3 is normal.
	 */
	public static void setWebViewTextSize(WebSettings settings, int size) {
		settings.setTextSize(WebSettings.TextSize.values()[size - 1]);
	}
}
