package com.calvabex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calvabex.mflib_common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as a push opens it: StoryViewForPush under Robolectric, its extra whizStoryXmlUrl
 * set to -Dstory.url, against the running stub server; prints what the screen then shows.
 * Not one of the tests: run it by name, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		StoryViewForPush activity = StoryViewForPushTest.open(System.getProperty("story.url"));
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
		System.out.println(webView.getLastLoadDataWithBaseURL() != null
				? "Page shown: " + webView.getLastLoadDataWithBaseURL().data
				: "URL loaded: " + webView.getLastLoadedUrl());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MFLib"))
			System.out.println("Log: " + item.msg);
	}
}
