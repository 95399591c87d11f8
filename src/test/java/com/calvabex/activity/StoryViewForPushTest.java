package com.calvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calvabex.mflib_common.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoryViewForPushTest {

	static final String STORIES = "http://127.0.0.1:8089/stories/";

	@BeforeClass
	public static void startStubServer() throws Exception {
		StubServer.start(8089);
	}

	static StoryViewForPush open(String url) {
		Intent intent = new Intent().putExtra(StoryViewForPush.KEY_PUSH_STORY_URL, url);
		final StoryViewForPush activity = Robolectric.buildActivity(StoryViewForPush.class, intent).setup().get();
		final ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return webView.getLastLoadDataWithBaseURL() != null || webView.getLastLoadedUrl() != null
						|| ShadowLog.getLogsForTag("MFLib").toString().contains("Unsupported story url");
			}
		});
		return activity;
	}

	static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 100 && !condition.call(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void opensThePushedStory() {
		StoryViewForPush activity = open(STORIES + "sample.xml");
		String html = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1>City council approves new park</h1>"));
		assertTrue(html, html.contains("rail yard into a park"));
	}
}
