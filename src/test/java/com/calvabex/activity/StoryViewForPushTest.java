/*
 * Robolectric tests of the push-opened story screen against a stub server on local port 8089,
 * which serves story XML, comment pages and short-link redirects. Each test opens the activity
 * through open, which polls the main looper until the story's web view has rendered HTML, fallen
 * back to loading the URL, or logged an unsupported URL. nextStarted likewise polls for the next
 * started intent. Some state outlives an activity, namely the saved mark per story and the stored
 * text size, so tests reopen stories to check it.
 */
package com.calvabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvabex.mflib_common.R;
import com.calvabex.shareintentutils.App;

import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoryViewForPushTest {

	/**
	 * Must match the port the stub server is started on below.
	 */
	static final String STORIES = "http://127.0.0.1:8089/stories/";

	@BeforeClass
	public static void startStubServer() throws Exception {
		try {
			// The server is shared by test classes in one JVM; a BindException means another
			// class's server already holds the port, and that server is reused.
			StubServer.start(8089);
		} catch (BindException alreadyStartedByAnotherTestClass) {
		}
	}

	/** Opens the screen as a push does and waits until it loaded the story, its URL, or logged it. */
	static StoryViewForPush open(String url) {
		// The story URL travels as the push extra, and buildActivity supplies the component.
		Intent intent = new Intent().putExtra(StoryViewForPush.KEY_PUSH_STORY_URL, url);
		StoryViewForPush activity = Robolectric.buildActivity(StoryViewForPush.class, intent).setup().get();
		final ShadowWebView webView = page(activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three end states: rendered story HTML, a fallback URL load, or the
				// unsupported-URL log line.
				return webView.getLastLoadDataWithBaseURL() != null || webView.getLastLoadedUrl() != null
						|| ShadowLog.getLogsForTag("MFLib").toString().contains("Unsupported story url");
			}
		});
		return activity;
	}

	static ShadowWebView page(StoryViewForPush activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView));
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about five seconds, running queued main-looper
	 * tasks each time. On timeout it returns quietly and leaves the caller's assertions to fail.
	 */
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

	static Intent nextStarted(final StoryViewForPush activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// peek leaves the intent queued while waiting; get removes it, so the next call sees the
		// following one.
		return shadowOf(activity).getNextStartedActivity();
	}

	static WebView content(Activity activity) {
		// The Webkit and player screens are expected to put a WebView as the content frame's first
		// child.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static int saveIcon(StoryViewForPush activity) {
		// Reads the resource id the save button's drawable was created from, for comparison with
		// the saved and unsaved icons.
		return shadowOf(((ImageView) activity.findViewById(R.id.save)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensThePushedStory() {
		// A fetched story is rendered with loadDataWithBaseURL, so its HTML is read from there.
		String html = page(open(STORIES + "sample.xml")).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1>City council approves new park</h1>"));
		assertTrue(html, html.contains("rail yard into a park"));
	}

	@Test
	public void loadsAStoryThatIsNotFetchedAsItsUrlOnlyOverHttp() {
		// A story the server cannot supply falls back to loading its URL directly.
		assertEquals(STORIES + "missing.xml", page(open(STORIES + "missing.xml")).getLastLoadedUrl());

		// A non-http URL loads nothing, and open returns through the unsupported-URL log line.
		ShadowWebView webView = page(open("ftp://127.0.0.1/stories/sample.xml"));
		assertNull(webView.getLastLoadedUrl());
		assertNull(webView.getLastLoadDataWithBaseURL());
	}

	@Test
	public void saveMarksTheStoryUntilPressedAgainAndKeepsTheMarkWhenPushedAgain() {
		StoryViewForPush activity = open(STORIES + "sample.xml");
		activity.findViewById(R.id.save).performClick();
		assertEquals("Saved current story", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.saved, saveIcon(activity));

		// Opening another story shows the mark is kept per story URL, and reopening the first
		// story shows the mark persists across activities.
		assertEquals(R.drawable.unsaved, saveIcon(open(STORIES + "weather.xml")));
		activity = open(STORIES + "sample.xml");
		assertEquals(R.drawable.saved, saveIcon(activity));
		activity.findViewById(R.id.save).performClick();
		assertEquals("Removed from saved stories", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.unsaved, saveIcon(activity));
		assertEquals(R.drawable.unsaved, saveIcon(open(STORIES + "sample.xml")));
	}

	@Test
	public void commentsOpenTheCommentsPageAndHideWithoutOne() {
		StoryViewForPush activity = open(STORIES + "sample.xml");
		activity.findViewById(R.id.comments).performClick();
		// The comments click starts the Webkit screen, built here from the captured intent so its
		// title and loaded page can be checked.
		Webkit webkit = Robolectric.buildActivity(Webkit.class, nextStarted(activity)).setup().get();
		assertEquals("Comments", webkit.getTitle());
		assertEquals(STORIES + "sample-comments.html", shadowOf(content(webkit)).getLastLoadedUrl());

		// The weather story has no comments page, so its button is invisible but still keeps its
		// space.
		assertEquals(View.INVISIBLE, open(STORIES + "weather.xml").findViewById(R.id.comments).getVisibility());
	}

	@Test
	public void linksOpenMailTheVideoPlayerOrTheirViewer() {
		StoryViewForPush activity = open(STORIES + "sample.xml");
		WebView webView = (WebView) activity.findViewById(R.id.webView);

		// Returning true means the client consumed the mailto link; the address and the subject
		// query become mail extras.
		assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(webView,
				"mailto:news@example.com?subject=Park"));
		Intent mail = nextStarted(activity);
		assertEquals("news@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Park", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The text after the whiz:iframe- prefix is the HTML the video player loads, with
		// JavaScript enabled.
		page(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "whiz:iframe-<iframe src='v'></iframe>");
		YouTubeVideoPlayer player = Robolectric.buildActivity(YouTubeVideoPlayer.class, nextStarted(activity))
				.setup().get();
		assertTrue(shadowOf(content(player)).getLastLoadData().data.contains("<iframe src='v'></iframe>"));
		assertTrue(content(player).getSettings().getJavaScriptEnabled());

		// Any other link is handed to the system as an ACTION_VIEW intent.
		page(activity).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/more");
		Intent view = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/more", view.getDataString());
	}

	/**
	 * Opens the share dialog, lists every entry's title followed by a space, and clicks the entry
	 * whose title matches, by position.
	 */
	static String share(StoryViewForPush activity, String title) {
		activity.findViewById(R.id.share).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_share_list);
		String titles = "";
		for (int i = 0; i < list.getCount(); i++) {
			App app = (App) list.getItemAtPosition(i);
			titles += app.getTitle() + " ";
			if (app.getTitle().equals(title))
				list.performItemClick(null, i, i);
		}
		return titles;
	}

	@Test
	public void shareSendsTheStoryToTheChosenApp() throws Exception {
		StoryViewForPush activity = open(STORIES + "sample.xml");
		// Label and package pairs, each registered as a handler for plain-text ACTION_SEND.
		String[] apps = { "Notes", "com.example.notes", "Gmail", "com.google.android.gm", "Twitter",
				"com.twitter.android", "Facebook", "com.facebook.katana" };
		for (int i = 0; i < apps.length; i += 2) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = apps[i + 1];
			info.activityInfo.name = "Share";
			info.activityInfo.nonLocalizedLabel = apps[i];
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		// The body that every share sends: the title, the story link and a sign-off.
		String text = "Title:\nCity council approves new park\n\nLink:\n" + STORIES + "sample.xml\n\n(Sent from WBNS 10TV)";

		// The dialog lists only three of the four handlers, in its own order rather than
		// registration order; the notes app is left out.
		assertEquals("Facebook Twitter Gmail ", share(activity, "Gmail"));
		Intent mail = nextStarted(activity);
		assertEquals("com.google.android.gm", mail.getPackage());
		// Only the mail entry gets a subject; the next share sends the same text without one.
		assertEquals("Article from WBNS 10TV", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

		share(activity, "Facebook");
		Intent plain = nextStarted(activity);
		assertEquals("com.facebook.katana", plain.getPackage());
		assertNull(plain.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, plain.getStringExtra(Intent.EXTRA_TEXT));

		share(activity, "Twitter");
		// Without a signed-in account of that app's type, the share stops at a toast and starts
		// nothing.
		assertEquals("Please Sign In to Twitter account using native app.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(AccountManager.get(activity)).addAccount(new Account("reader", "com.twitter.android.auth.login"));
		share(activity, "Twitter");
		// The text splits into five title words, then the short link at index 5, then the handle
		// at index 6.
		String[] tweet = nextStarted(activity).getStringExtra(Intent.EXTRA_TEXT).split(" ");
		assertEquals("City council approves new park @wbns10tv", tweet[0] + " " + tweet[1] + " " + tweet[2] + " "
				+ tweet[3] + " " + tweet[4] + " " + tweet[6]);
		HttpURLConnection shortUrl = (HttpURLConnection) new URL(tweet[5]).openConnection();
		// Redirects are turned off so the stub server's 302 and its Location header are read
		// directly, showing the short link points at the story.
		shortUrl.setInstanceFollowRedirects(false);
		assertEquals(302, shortUrl.getResponseCode());
		assertEquals(STORIES + "sample.xml", shortUrl.getHeaderField("Location"));
	}

	@Test
	public void fontButtonsStepTheTextSizeWithinOneToFiveAndStoreIt() {
		// The static size is set before opening so the first step starts from NORMAL.
		StoryViewForPush.mTextSize = 3;
		StoryViewForPush activity = open(STORIES + "sample.xml");
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		String sizes = "";
		for (int id : new int[] { R.id.fplus, R.id.fplus, R.id.fplus, R.id.fminus, R.id.fminus, R.id.fminus,
				R.id.fminus, R.id.fminus }) {
			activity.findViewById(id).performClick();
			sizes += webView.getSettings().getTextSize() + " ";
		}
		// From 3 (NORMAL), three pluses reach LARGEST and stay there, and five minuses reach
		// SMALLEST and stay there, so sizes 1 to 5 map to SMALLEST through LARGEST.
		assertEquals("LARGER LARGEST LARGEST LARGER NORMAL SMALLER SMALLEST SMALLEST ", sizes);

		activity.findViewById(R.id.fplus).performClick();
		// Resetting the static field does not undo the step: the reopened screen shows SMALLER,
		// the size that was stored.
		StoryViewForPush.mTextSize = 3;
		webView = (WebView) open(STORIES + "sample.xml").findViewById(R.id.webView);
		assertEquals(WebSettings.TextSize.SMALLER, webView.getSettings().getTextSize());
	}

	static String tapAndShowBars(StoryViewForPush activity) {
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap; idling for one second then
		// runs main-looper work queued up to that time.
		webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String shown = "";
		for (int id : new int[] { R.id.header, R.id.divider, R.id.optionButtons, R.id.line1, R.id.line2 })
			shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown " : "hidden ";
		return shown;
	}

	@Test
	public void tapsOnAPhoneHideThenShowTheBars() {
		StoryViewForPush activity = open(STORIES + "sample.xml");
		StoryViewForPush second = open(STORIES + "weather.xml");
		// Each screen keeps its own bar state: the first tap on either screen hides the bars, and
		// a second tap on the first screen shows them again.
		assertEquals("hidden hidden hidden hidden hidden ", tapAndShowBars(activity));
		assertEquals("hidden hidden hidden hidden hidden ", tapAndShowBars(second));
		assertEquals("shown shown shown shown shown ", tapAndShowBars(activity));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tapsOnATabletHideNothing() {
		assertEquals("shown shown shown shown shown ", tapAndShowBars(open(STORIES + "sample.xml")));
	}
}
