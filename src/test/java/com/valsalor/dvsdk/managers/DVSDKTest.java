/*
 * Robolectric tests of the SDK's public DVSDK calls against the stub server on port 8089, which
 * appends a line to StubServer.printed for each request it receives. Before each test the SDK is
 * initialized and a 300 by 250 ad view holding one WebView is laid out; after each test, tracking
 * is stopped. The tests play the page's part by answering evaluateJavascript callbacks. They then
 * check server lines, broadcasts, log lines and the flows kept by DVSDKServiceImpl, which are
 * keyed by ad view for display ads and by ad id for video ads.
 */
package com.valsalor.dvsdk.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valsalor.dvsdk.DVCallback;
import com.valsalor.dvsdk.DVSDK;
import com.valsalor.dvsdk.DVSDKInitCallback;
import com.valsalor.dvsdk.LoggerMode;
import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.utils.FlowStateDefinition;
import com.valsalor.dvsdk.utils.LogsDispatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DVSDKTest {

	Activity activity;
	WebView webView;
	FrameLayout adView;

	@BeforeClass
	public static void startStubServer() throws Exception {
		try {
			// A BindException means another test class has already started the shared server.
			StubServer.start(8089);
		} catch (BindException alreadyStartedByAnotherTestClass) {
		}
	}

	static String init(String apiKey) throws InterruptedException {
		// A one-slot array lets the callback hand back its answer; it stays null if ten seconds
		// pass without either callback.
		final String[] answer = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		DVSDK.init(RuntimeEnvironment.getApplication(), apiKey, new DVSDKInitCallback() {
			public void onInitSuccess() {
				answer[0] = "success";
				done.countDown();
			}

			public void onInitFailure(String errorMessage) {
				answer[0] = "failure";
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
		return answer[0];
	}

	@Before
	public void startAndShowAnAd() throws Exception {
		assertEquals("success", init("test-key"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		webView = new WebView(activity);
		adView = new FrameLayout(activity);
		adView.addView(webView);
		FrameLayout root = new FrameLayout(activity);
		// The fixed 300 by 250 size and 100 ms of main-looper time give the ad a laid-out area to
		// measure.
		root.addView(adView, new FrameLayout.LayoutParams(300, 250));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void stopTracking() {
		// Stops scheduled work so it does not run on into the next test.
		DVSDK.stopTracking();
	}

	/**
	 * Up to 200 polls 50 ms apart, about ten seconds, then fails the test if the condition still
	 * does not hold.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("waited in vain", condition.call());
	}

	/** Waits for a line printed by the stub server, and gives it. */
	static String printed(final String... parts) throws Exception {
		final String[] found = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String line : StubServer.printed) {
					boolean all = true;
					for (String part : parts)
						all &= line.contains(part);
					// Later matching lines overwrite earlier ones, so the last match is returned.
					if (all)
						found[0] = line;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void initSucceedsWithAKeyAndFailsWithout() throws Exception {
		assertTrue(DVSDK.isInitialized());
		assertTrue(DVSDK.isRunning());
		// An empty key fails and leaves the SDK uninitialized.
		assertEquals("failure", init(""));
		assertFalse(DVSDK.isInitialized());
	}

	@Test
	public void loggerModeLetsThroughItsLevelAndAbove() {
		// DEBUG mode drops the VERBOSE message, and ERROR mode drops DEBUG but keeps ERROR, so
		// exactly two messages are logged.
		DVSDK.setLoggerMode(LoggerMode.DEBUG);
		new LogsDispatcher().dispatchMessage("verbose message", LogLevel.VERBOSE);
		new LogsDispatcher().dispatchMessage("debug message", LogLevel.DEBUG);
		DVSDK.setLoggerMode(LoggerMode.ERROR);
		new LogsDispatcher().dispatchMessage("debug message", LogLevel.DEBUG);
		new LogsDispatcher().dispatchMessage("error message", LogLevel.ERROR);
		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DVSDK"))
			logged += item.msg + ", ";
		assertEquals("debug message, error message, ", logged);
	}

	@Test
	public void versionIsTheAppsVersionName() {
		assertEquals("1.0", DVSDK.getVersion(activity));
	}

	@Test
	public void measuresADisplayAdUntilItIsStopped() throws Exception {
		final ShadowWebView page = shadowOf(webView);
		final Set<String> received = new HashSet<String>();
		// The set records each action once, so all four actions arriving is checked later by its
		// size.
		IntentFilter filter = new IntentFilter(DVSDK.VIEWABILITY_PCT_CHANGED_NOTIFICATION);
		filter.addAction(DVSDK.VIEWABILITY_STATE_CHANGED_NOTIFICATION);
		filter.addAction(DVSDK.BUCKETS_ARRAY_CHANGED_NOTIFICATION);
		filter.addAction(DVSDK.MESSAGE_SENT_NOTIFICATION);
		activity.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		DVSDK.startMeasuringAd(activity, adView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getLastEvaluatedJavascript() != null;
			}
		});
		// Robolectric runs no JavaScript, so the test answers each script itself; the impression
		// id script comes first.
		assertTrue(page.getLastEvaluatedJavascript().contains("dvImpressionId"));
		// The answer is a JSON-quoted string, which the visit request later shows as imp-7 without
		// the quotes.
		page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"imp-7\"");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getLastEvaluatedJavascript().contains("outerHTML");
			}
		});
		// The tag info answer ends the injections and lets the visit request go out with the
		// page's HTML and the WebView count.
		page.getLastEvaluatedJavascriptCallback().onReceiveValue("<div>ad</div>");

		printed("visit ", "impressionId=imp-7", "tagInfo=<div>ad</div>", "webViewsFound=1");
		// A display ad's flow is looked up by its ad view.
		final FlowManagerImpl flow = DVSDKServiceImpl.getInstance().flows.get(adView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the fully shown portrait ad has accumulated at least 400 in the
				// viewable portrait bucket.
				return flow.getBucketsManager().getViewablePortraitAccumulation() >= 400;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The visit id is then injected into the page, and by this point each of the four
				// broadcast actions has arrived.
				return page.getLastEvaluatedJavascript().contains("dvVisitId") && received.size() == 4;
			}
		});

		// Stopping drops the scheduled viewability work and removes the flow.
		DVSDK.stopMeasuringAd(adView);
		assertNull(flow.scheduledViewabilityThread);
		assertNull(DVSDKServiceImpl.getInstance().flows.get(adView));
	}

	@Test
	public void theSearchFailsForAnAdViewWithoutAWebView() throws Exception {
		// An ad view with no WebView exhausts the searcher's runs, and the failure shows up in the
		// log.
		DVSDK.startMeasuringAd(activity, new FrameLayout(activity));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("DVSDK").toString().contains("viewSearchFailed");
			}
		});
	}

	@Test
	public void stopTrackingEndsEveryInspectionAndResumeRestartsThem() throws Exception {
		DVSDK.adLoaded(new DVCallback() {
			public void loaded() {
			}
		}, webView, new ByteArrayInputStream("<p>video</p>".getBytes()), "ad-stop");
		// A video ad's flow is keyed by its ad id and gets a viewability schedule on load.
		FlowManagerImpl flow = DVSDKServiceImpl.getInstance().flows.get("ad-stop");
		assertNotNull(flow.scheduledViewabilityThread);
		FrameLayout laterAdView = new FrameLayout(activity);
		activity.addContentView(laterAdView, new FrameLayout.LayoutParams(300, 250));
		// This ad view has no WebView yet, so its search keeps running empty.
		DVSDK.startMeasuringAd(activity, laterAdView);

		DVSDK.stopTracking();
		assertFalse(DVSDK.isRunning());
		assertNull(flow.scheduledViewabilityThread);
		// The WebView is added only after stopping; half a second later nothing has been injected,
		// which shows the search is halted.
		WebView laterWebView = new WebView(activity);
		laterAdView.addView(laterWebView);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(laterWebView).getLastEvaluatedJavascript());
		// Resuming reschedules the viewability work and restarts the search, which now finds the
		// late WebView and injects into it.
		DVSDK.resumeTracking();
		assertTrue(DVSDK.isRunning());
		assertNotNull(flow.scheduledViewabilityThread);
		final ShadowWebView laterPage = shadowOf(laterWebView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return laterPage.getLastEvaluatedJavascript() != null;
			}
		});
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aLoadedVideoAdIsReportedAndStartedWithItsSizeInDp() throws Exception {
		final boolean[] loaded = new boolean[1];
		DVSDK.adLoaded(new DVCallback() {
			public void loaded() {
				loaded[0] = true;
			}
		}, webView, new ByteArrayInputStream("<p>video</p>".getBytes()), "ad-load");
		// The loaded callback runs before adLoaded returns, and the stream's content is sent as
		// the tag info.
		assertTrue(loaded[0]);
		printed("event ", "adId=ad-load", "event=load", "tagInfo=<p>video</p>");

		DVSDK.adStarted(adView, "ad-start");
		// xhdpi has density 2, so the 300 by 250 pixel ad view is reported as 150 by 125 dp.
		printed("measured ", "adId=ad-start", "width=150.0", "height=125.0");

		DVSDK.adLoaded(new DVCallback() {
			public void loaded() {
				loaded[0] = false;
			}
		}, webView, new InputStream() {
			public int read() throws IOException {
				throw new IOException("stream broken");
			}
		}, "ad-broken");
		printed("error ", "stream broken");
		// The broken stream's IOException is reported, and this second callback is never invoked,
		// since it would have reset the flag to false.
		assertTrue(loaded[0]);
	}

	@Test
	public void eachVideoEventIsReportedOnceAndPauseResumeStopSetTheState() throws Exception {
		String ad = "ad-events";
		DVSDK.adStarted(webView, ad);
		FlowManagerImpl flow = DVSDKServiceImpl.getInstance().flows.get(ad);
		DVSDK.adImpression(ad);
		DVSDK.adVideoFirstQuartile(ad);
		DVSDK.adVideoMidpoint(ad);
		DVSDK.adVideoThirdQuartile(ad);
		DVSDK.adMute(ad);
		DVSDK.adVolumeChange(ad);
		DVSDK.adDurationChange(ad);
		DVSDK.adLinearChange(ad);
		DVSDK.adPlaying(ad);
		// Extra data for a custom event is sent in the table's string form, which is checked at
		// the end.
		Hashtable<String, String> dict = new Hashtable<String, String>();
		dict.put("skipOffset", "5");
		DVSDK.adVideoEvent(ad, dict, "skip");
		DVSDK.adPaused(ad);
		// Pause, resume and stop each set the flow status at once.
		assertEquals(FlowStateDefinition.adPausedDef, flow.getStatus());
		DVSDK.adResumed(webView, ad);
		assertEquals(FlowStateDefinition.adStartedDef, flow.getStatus());
		DVSDK.adVideoComplete(ad);
		DVSDK.adStopped(ad);
		assertEquals(FlowStateDefinition.adStoppedDef, flow.getStatus());

		// Waits for the last event's line before reading all lines.
		printed("event ", "adId=" + ad, "event=stopped");
		String events = "";
		// The regex keeps the word after event=; the expected list shows each call is reported
		// once and in call order.
		for (String line : StubServer.printed)
			if (line.startsWith("event ") && line.contains("adId=" + ad))
				events += line.replaceAll(".*event=(\\w+).*", "$1") + " ";
		assertEquals("impression firstQuartile midpoint thirdQuartile mute volumeChange durationChange linearChange"
				+ " playing skip paused resumed complete stopped ", events);
		assertTrue(printed("event=skip").contains("data={skipOffset=5}"));
	}
}
