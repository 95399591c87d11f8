/*
 * Shows one news story opened from a push notification, whose address arrives in the launching
 * intent under KEY_PUSH_STORY_URL. On the first resume the activity wires up the header, toolbar
 * and WebView, then fetches the story on a background thread; it renders the story as built HTML,
 * or falls back to loading the raw address in the WebView. The fetched storyItem is shared state
 * read later by the save, comments and share handlers, so those actions depend on a fetch that
 * succeeded. Sharing lists a fixed set of installed apps in a dialog, and single taps toggle a
 * full-screen mode that hides the bars on phones.
 */
package com.calvabex.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvabex.actionx.ActionX;
import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.shareintentutils.App;
import com.calvabex.shareintentutils.AppListAdapter;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StoryViewForPush extends MFFragmentActivity implements View.OnClickListener, GestureDetector.OnGestureListener { 

	/**
	 * Intent extra key under which the push supplies the story address that loadStory fetches and
	 * loadStoryUrl falls back to.
	 */
	public static final String KEY_PUSH_STORY_URL = "whizStoryXmlUrl";

	/**
	 * Static, so the chosen size is shared by every instance; setupWebView replaces it with the
	 * saved preference when that is above zero, and the font buttons keep it within 1 to 5.
	 */
	public static int mTextSize = 3; 
	
	/**
	 * True while the header and option buttons are hidden; toggleFullScreen flips it on every
	 * call.
	 */
	private boolean mbFullScreen = false;
	
	private WebView 	mWebView  = null;
	private View		mHeader;

	private ProgressBar mProgressBar;

	private ImageView mDecreaseFontButton = null;
	private ImageView mIncreaseFontButton = null;
	
	/**
	 * Static and public; set in setupWebView and reused by the font buttons to change the text
	 * size of the live page.
	 */
	public static WebSettings mWebSettings = null;
	private GestureDetector mGestureHandler = null;
	
	/**
	 * Written by the loader thread and read on the UI thread; it stays null until the fetch
	 * succeeds, so handlers that use it end up in their catch blocks before then.
	 */
	private ContentTable.ContentItem storyItem;
	private String storyXmlUrl;
	
	/**
	 * A fixed section describing push stories, filled in onCreate and passed to the banner ad
	 * request, the HTML builder and every analytics label.
	 */
	private final SectionHandler.NewsSection mSection = new SectionHandler.NewsSection();
	private AppListAdapter mAppListAdapter;
	
	@Override
	public void onCreate(Bundle icicle) { 
		
		super.onCreate(icicle);
		
		setContentView(R.layout.story_view_for_push);
		
		mSection.mSectionType = SectionHandler.SectionType.PUSH_STORY;
		mSection.mSectionId = SectionHandler.NewsSection.PUSH_STORY_SECTION_ID;
		mSection.mLabel = "Deep Link Story Push";
		mSection.mProductCode = "";
		// The banner ad unit comes from app preferences; onResume passes this section to
		// AdUtils.loadBannerAd each time.
		mSection.mDfpBannerAd = new ConfigPrefs.AppPrefs(this).getDfpBannerAd();
		
	} 

	@Override
	protected void onResume() {
		super.onResume(); 
		
		// Setup and the story load run only while the header or the gesture detector is
		// missing. A later resume reuses the loaded page, and only the banner ad below is
		// requested again.
		if(mHeader == null || mGestureHandler == null ){
			StoryView.readPrefValues(this);
			setupUI(false);
			initActivity();
		} 
		
		AdUtils.loadBannerAd(this, mSection); 
	} 
	 
	private void initActivity() {
		// The touch listener installed in setupWebView reads this field when a touch happens, so
		// it can be created after setupUI as long as that happens before the user touches the
		// page.
		mGestureHandler = new GestureDetector(getApplicationContext(), this);  
		
		storyXmlUrl = getIntent().getStringExtra(KEY_PUSH_STORY_URL);

		loadStory();
	} 

	/**
	 * Fetches on a plain thread because NetworkHelper.getStory does network I/O, then hops back
	 * with runOnUiThread for every view change.
	 */
	private void loadStory() {  
		
		new Thread(){
			public void run(){
				
				storyItem = NetworkHelper.getStory(StoryViewForPush.this, storyXmlUrl); 

				if(storyItem != null){ 
					// The HTML is built on the worker thread, so only the ready string is handed
					// to the UI thread.
					final StoryHtmlBuilder htmlBuilder = new StoryHtmlBuilder(StoryViewForPush.this, 
							mSection, storyItem.getUri());
					 
					runOnUiThread(new Runnable(){
						public void run(){
							try {
								updateButtons();  
								 
								// Cache clearing runs before the load so the page is not served
								// from a previous cached copy.
								mWebView.clearCache(true);
								// Relative links and resources in the built HTML resolve against
								// this fixed base address.
								mWebView.loadDataWithBaseURL("http://www.newsapp.example", htmlBuilder.storyHtml, null, "UTF-8", null);
								
							} catch (Exception ex) {
								ex.printStackTrace();
								loadStoryUrl(); 
							}  
						}
					});
					
				}else{
					// A null story, for example from a failed fetch, also falls back to the raw
					// address.
					runOnUiThread(new Runnable(){
						public void run(){
							loadStoryUrl(); 
						}
					});  
				}
			}
		}.start(); 
	} 

	/**
	 * Loads only http or https addresses; anything else, including a string with no scheme where
	 * getScheme returns null, is only logged, and a null address does nothing.
	 */
	private void loadStoryUrl() {
		if (storyXmlUrl == null)
			return;
		String scheme = Uri.parse(storyXmlUrl).getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
			mWebView.loadUrl(storyXmlUrl);
		else
			Utils.log("Unsupported story url: " + storyXmlUrl);
	}

	/**
	 * Any exception while finding views is printed and the rest of the setup is skipped, which
	 * leaves later fields such as mWebView null.
	 */
	private void setupUI(final boolean isOnCreate) {
		try {
			// A non-null mHeader afterwards is one of the two signals onResume checks to avoid
			// repeating this setup.
			mHeader = findViewById(R.id.header);
			mHeader.bringToFront();
			
			final ImageView bannerImage = findViewById(R.id.bannerImage);
			UIUtils.paintBanner(bannerImage, mHeader);
			
			bannerImage.setOnClickListener(this);
			
			mProgressBar = findViewById(R.id.busy);
			findViewById(R.id.divider).bringToFront();  
			
			mDecreaseFontButton = findViewById(R.id.fminus);
			mIncreaseFontButton = findViewById(R.id.fplus);
			mDecreaseFontButton.setOnClickListener(this);
			mIncreaseFontButton.setOnClickListener(this);
			
			findViewById(R.id.save).setOnClickListener(this);
			findViewById(R.id.comments).setOnClickListener(this);
			findViewById(R.id.share).setOnClickListener(this);
			
			setupWebView();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupWebView() {
		try { 
			mWebView = findViewById(R.id.webView);
			mWebSettings = mWebView.getSettings();
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// Every request from this WebView sends this fixed user agent instead of the device
			// default.
			mWebSettings.setUserAgentString(
					"Mozilla/5.0 (Linux; U; Android 4.0.4; en-us; Droid Build/ESD20) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
			mWebSettings.setAppCacheEnabled(false);
			mWebSettings.setDatabaseEnabled(false);
			mWebSettings.setDomStorageEnabled(true);
			mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
			 
			// A saved size of zero or less means no choice has been stored, and the current static
			// value is kept.
			int savedFontSize = new ConfigPrefs.UserPrefs(this).getFontSize();
			if (savedFontSize > 0)
				mTextSize = savedFontSize; 
			
			UIUtils.setWebViewTextSize(mWebSettings, mTextSize); 
			
			
			// When the detector returns false, the WebView still receives the event and keeps its
			// own scrolling and link handling.
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return mGestureHandler.onTouchEvent(event);
				}
			}); 

			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Only completion is acted on; partial progress values leave the bar as it is.
					if (progress == 100)
						mProgressBar.setVisibility(View.GONE);
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Utils.log("Error: " + description);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				// Each intercepted link first toggles full-screen mode, then the URL prefix
				// selects which activity opens it; returning true stops the WebView from
				// navigating itself.
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {

					toggleFullScreen();

					if (url.startsWith("mailto:")) {
						try {
							// If no email app can take the intent, control falls through to the
							// default handling at the end.
							startActivity(Utils.createEmailIntent(url));
							return true;
						}
						catch (Exception ignore) { }

					} else if (url.startsWith("whiz:iframe-")) {
						try 
						{
							Intent intent = new Intent(StoryViewForPush.this, YouTubeVideoPlayer.class);
							// The prefix "whiz:iframe-" is 12 characters long, so substring(12)
							// passes only the iframe markup that follows it to the video player.
							intent.putExtra("iFrameHtmlTag", url.substring(12));
							startActivity(intent);
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					} 
					else {
						// Any other link is opened outside the app with ACTION_VIEW after three
						// analytics events record it.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							Analytics.logEvent("Article Link Tapped", 
									"Selection", url);
							
							WhizGoogleAnalytics.logEvent("Article Interaction", "Article Link Tapped",
									url, mSection.mLabel, storyItem == null ? null : storyItem.getUri(), null);
							
							ComScoreAnalytics.onLogEvent("Article Interaction",
									"Article Link Tapped: " + url + " Section Label: " + mSection.mLabel);
							
							startActivity(intent);

							if (url.startsWith("vnd.youtube:")) {
								// For YouTube links a reminder toast appears 5000 ms later, after
								// the external player has had time to open.
								view.postDelayed(new Runnable() {
									public void run() {
										Toast.makeText(StoryViewForPush.this, "Press back button to go back to " + getString(R.string.appName), Toast.LENGTH_LONG).show();
									}
								}, 5000);
							}
							return true;
						}
						catch (Exception e) { 	} 
					}

					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
 
	//==================================================================
	//	OnClickListener Implementation
	//================================================================== 
	public void onClick(View v) {
		try {

			// The ids are compared in an if-else chain; Android library projects do not make
			// resource ids final, so they cannot be used as switch labels.
			int id = v.getId();

			if (id == R.id.back) {
				finish();
			}
			else if (id == R.id.save) {
				saveStory();
			} 	
			else if (id == R.id.comments) {
				// Throws on a null storyItem when the fetch has not finished or failed; the inner
				// catch only prints it.
				try {
					String url = storyItem.getCommentsUrl();
					// Comments open only when the story has a non-empty comments address, matching
					// the visibility rule in updateButtons.
					if (url != null && url.length() > 0) {
						
						Analytics.logEvent("Article Comments Viewed", 
								"Selection", storyItem.getUri());
						
						WhizGoogleAnalytics.logEvent("Article Interaction", "Comments",
								storyItem.getUri(), mSection.mLabel, null, null);
						ComScoreAnalytics.onLogEvent("Article Interaction",
								"Comments: " + storyItem.getUri() + " Section Label: " + mSection.mLabel);

						Intent i = new Intent(this, Webkit.class);
						i.putExtra("WebKitUrl", url);
						i.putExtra("Title", "Comments"); 
						// CLEAR_TOP reuses an existing Webkit activity on the back stack and
						// closes anything above it.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						overridePendingTransition(R.anim.fade, R.anim.fade_out);
					}
				}
				catch (Exception ex) { 
					ex.printStackTrace();
				}

			} 
			else if (id == R.id.share) { 
				getSharingChoice();
			}  
			else if (id == R.id.bannerImage) {
				finish();
			} 
			else if (id == R.id.fminus || id == R.id.fplus) {
				// Steps the size by one and clamps it to 1..5; for example 5 plus one gives min(5,
				// 6) = 5, and 1 minus one gives max(1, 0) = 1, so the value only changes inside
				// the range.
				mTextSize = Math.max(1, Math.min(5, mTextSize + (id == R.id.fplus ? 1 : -1)));
				// The new size is stored first so the next setupWebView starts from it.
				new ConfigPrefs.UserPrefs(this).setFontSize(mTextSize);
				UIUtils.setWebViewTextSize(mWebSettings, mTextSize);
			}
		
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
	} 

	/**
	 * Runs on the UI thread once a story is loaded, and shows the toolbar state for that story.
	 */
	private void updateButtons() {
		try {
			
			// Saved state is looked up by asset id together with the story's own section id, the
			// same pair saveStory uses.
			boolean bSaved = new ContentTable().isSaved(storyItem.getAssetId(), storyItem.getSectionID());
			
			updateSaveButton(bSaved);
			
			ImageView comments = findViewById(R.id.comments);
			String url = storyItem.getCommentsUrl();
			if (url != null && url.length() > 0) {
				comments.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE keeps the comments icon's space in the toolbar, while the share button
				// below uses GONE and gives its space up.
				comments.setVisibility(View.INVISIBLE);  
			} 
			
			ImageView shareButton = findViewById(R.id.share);
			if (TextUtils.isEmpty(storyItem.getUri()))
				shareButton.setVisibility(View.GONE);
			else 
				shareButton.setVisibility(View.VISIBLE); 
				
			// Reaching this line counts as the article having been read for ActionX.
			ActionX.logReadArticle(this, mSection.mLabel);
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
	} 
	
	private void updateSaveButton(final boolean bSaved) {
		try {
			final ImageView save = findViewById(R.id.save);
			if (bSaved)
				save.setImageResource(R.drawable.saved);
			else 
				save.setImageResource(R.drawable.unsaved);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the saved state: it asks the table whether the story is saved, then removes or
	 * stores it, and it changes the icon only when the table reports success.
	 */
	private void saveStory() {
		try {
			
			String assetId = storyItem.getAssetId();
			boolean isSaved = new ContentTable().isSaved(assetId, storyItem.getSectionID());
			final ContentTable contentTable = new ContentTable();
			
			if(isSaved) {//Call to remove selected story from saved.
				if (contentTable.removeSavedStory(assetId, storyItem.getSectionID())) {
					showToast("Removed from saved stories");
					Analytics.logEvent("Article UnSaved", 
							"Selection", storyItem.getUri());
					
					WhizGoogleAnalytics.logEvent("Article Interaction", "Unsave",
							storyItem.getUri(), mSection.mLabel, null, null );
					ComScoreAnalytics.onLogEvent("Article Interaction",
							"Unsave: " + storyItem.getUri() + " Section Label: " + mSection.mLabel);
						
					// update button
					updateSaveButton(false);

				}
				else {
					showToast("Error removing current story");
				}
			} else {
		
				// A new save is stored under the story's own section id, as checked and removed above.
				if(contentTable.saveStory(assetId, storyItem.getSectionID())) { 
					Analytics.logEvent("Article Saved",
							"Selection", storyItem.getUri());
					
					WhizGoogleAnalytics.logEvent("Article Interaction", "Save",
							storyItem.getUri(), mSection.mLabel, null, null);
					ComScoreAnalytics.onLogEvent("Article Interaction",
							"Save: " + storyItem.getUri() + " Section Label: " + mSection.mLabel);
					
					// update button
					updateSaveButton(true);
					showToast("Saved current story");
				}else
					showToast("Error saving current story");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Builds the share dialog just below the divider with no dimming, fills it with the supported
	 * installed apps and loads their icons in the background.
	 */
	public void getSharingChoice() { 
		try {
			final Dialog choiceDialog = new Dialog(this);
			choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Window window = choiceDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Placing the dialog at the divider's top lines it up under the header.
			lp.y = findViewById(R.id.divider).getTop();
			lp.dimAmount = 0.0f;
			lp.windowAnimations = android.R.anim.fade_in;
			window.setAttributes(lp);

			choiceDialog.setContentView(R.layout.custom_sharing_dialog);  

			final ListView appsList = choiceDialog.findViewById(R.id.custom_share_list);
			List<App> apps = loadInstalledApps();

			mAppListAdapter = new AppListAdapter(this);
			mAppListAdapter.setListItems(apps);

			appsList.setAdapter(mAppListAdapter);

			// Icons load in an AsyncTask so the list can appear at once with labels only.
			new LoadIconsTask().execute(apps.toArray(new App[]{}));

			appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
					String network = null;
					App app = (App) parent.getItemAtPosition(position); 
					if (app.getPackageName().equals("com.twitter.android")) {//Need to dismiss dialog on if and else condition.
						choiceDialog.dismiss();
						if (isTwitterLoggedIn()) { 
							sendToShareIntent(app.getPackageName());
							network = "Twitter Share";
						}
						else { 
							showToast("Please Sign In to Twitter account using native app.");
						}
					}
					else {
						choiceDialog.dismiss();
						sendToShareIntent(app.getPackageName());
						// The analytics label comes from substrings of the package name:
						// "com.android.email" gives Email Share, "com.facebook.orca" gives
						// Facebook Share, and "com.google.android.gm" has no "mail" in it and
						// gives plain Share.
						if (app.getPackageName().contains("facebook")) {
							network = "Facebook Share";
						} else if (app.getPackageName().contains("mail")) {
							network = "Email Share";
						} else {
							network = "Share";
						}
					}
					// Stays null only when Twitter was picked without a signed-in account, so
					// nothing is logged for a share that did not happen.
					if(network != null) {
						Analytics.logSocialEvent(network, storyItem.getUri());
												
						WhizGoogleAnalytics.logSocialEvent(network, storyItem.getUri(),
								mSection.mLabel, null);
						ComScoreAnalytics.onLogEvent(network,
								storyItem.getUri() + " Section Label: " + mSection.mLabel);
					}
				} 
			}); 
			// Dialog attributes are set here directly, and show, which follows, uses this grow
			// animation rather than the fade set above.
			choiceDialog.getWindow().getAttributes().windowAnimations = R.style.GrowDialog;
			choiceDialog.show();
			choiceDialog.setCancelable(true);
			choiceDialog.setCanceledOnTouchOutside(true); 

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Checks whether any device account has a type containing the Twitter package name; an
	 * exception is printed and counts as not signed in.
	 */
	protected boolean isTwitterLoggedIn() { 
		try {
			AccountManager am = AccountManager.get(this);
			for (Account account : am.getAccounts()) {
				if (account.type.contains("com.twitter.android"))
					return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
		return false;
	} 

	/**
	 * Works on a background thread because the Twitter path makes a network call for a short URL;
	 * the message is then sent with ACTION_SEND to the chosen package only.
	 */
	private void sendToShareIntent(final String packageName) { 
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try { 
					
					String paperName = new ConfigPrefs.AppPrefs(StoryViewForPush.this).getPaperName(); 

					String storyTitle = storyItem.getTitle(); 
					storyTitle = Utils.stripHTMLTags(storyTitle);//To remove html tags.
					
					String storyUrl = storyItem.getUri(); 
					String msgText = "";
					
					if (packageName.equals("com.twitter.android")) {  
						// Long titles are cut for Twitter: a 100-character title becomes its first
						// 80 characters plus "...", 83 in all.
						if (storyTitle.length() > 80)
							storyTitle = storyTitle.substring(0, 80) + "...";
						
						String twitterHandleStr = new ConfigPrefs.AppPrefs(StoryViewForPush.this).getTwitterHandle();
						// A null or empty handle becomes an empty string, so the message ends in a
						// trailing space.
						String twitterHandle = twitterHandleStr!=null && !twitterHandleStr.equals("")?twitterHandleStr:"";

						storyUrl = NetworkHelper.createShortUrl(storyUrl);
						
						msgText = storyTitle + " " + storyUrl + " " + twitterHandle;
					} 
					else {
						// Other apps get a multi-line text with title, link and the paper name
						// from app preferences.
						msgText = "Title:\n" + storyTitle + "\n\n"
								+ "Link:\n" + storyUrl + "\n\n" + 

								"(Sent from " + paperName + ")";
					} 

					Intent targetedShareIntent = new Intent(Intent.ACTION_SEND); 
					targetedShareIntent.setType("text/plain");

					// Only the two email packages also get a subject line.
					if(StringUtils.equals(packageName, "com.android.email") || 
							StringUtils.equals(packageName, "com.google.android.gm")) {
						targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, 
								"Article from " + paperName);
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, 
								msgText);
					}else {
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, 
								msgText);
					}   

					targetedShareIntent.setPackage(packageName); 
					startActivity(targetedShareIntent);

				} catch (Exception ex) { 
					ex.printStackTrace();
				}
			}
		}).start(); 
	} 

	/**
	 * Returns the supported apps that can take a plain-text ACTION_SEND, in the order of the fixed
	 * list; it returns null if anything throws.
	 */
	private List<App> loadInstalledApps() {
		List<App> apps = null;
		try {
			apps = new ArrayList<App>();
			
			String[] appSequenceToDisplay = new String[] {
				"com.facebook.katana",				
				"com.twitter.android",				
				"com.google.android.apps.plus",					
				"com.android.email",				
				"com.google.android.gm",
				"com.android.mms", 
				"com.ideashower.readitlater.pro", 
				"com.instapaper.android",
				"com.facebook.orca",
				"com.whatsapp"};
		 

			 	Intent intent = new Intent(Intent.ACTION_SEND);
			 	intent.setType("text/plain");
			 	
			 	List<ResolveInfo> resInfo =  getPackageManager().queryIntentActivities(intent, 0);

			 	PackageManager pm = getPackageManager();
			 // The outer loop runs over the fixed list, so the display order follows it and not
			 // the order of the query results.
			 for(String appPackageName:appSequenceToDisplay){
					for(ResolveInfo element:resInfo) {
						String packageName = element.activityInfo.packageName;
						if(appPackageName.equals(packageName)) {
							App app = new App();
		
							CharSequence appLabel =  element.activityInfo.loadLabel(pm);
							app.setTitle(appLabel.toString());
							app.setPackageName(packageName);
		
							apps.add(app);
		
							// Stops at the first activity match, so a package with several share
							// activities is listed once.
							break;
						} 
					}
				} 
		 
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			apps = null;
		}
		return apps;
	} 
	
	/**
	 * Collects one icon per package on a background thread and redraws the list when done.
	 */
	private class LoadIconsTask extends AsyncTask<App, Void, Void> {

		@Override
		protected Void doInBackground(App... apps) { 
			
			Map<String, Drawable> icons = new HashMap<String, Drawable>(); 
			PackageManager manager = getApplicationContext().getPackageManager(); 

			for (App app : apps) { 
				String pkgName = app.getPackageName(); 

				Drawable icon = null; 
				try {
					// A package with no launch intent, or one that throws, gets a null icon entry.
					Intent i = manager.getLaunchIntentForPackage(pkgName);
					if (i != null) 
						icon = manager.getActivityIcon(i); 
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				icons.put(app.getPackageName(), icon);
			} 
			
			// The icon map is handed to the adapter from the background thread; the redraw waits
			// for onPostExecute on the UI thread.
			mAppListAdapter.setIcons(icons); 
			
			return null; 
		} 

		@Override
		protected void onPostExecute(Void result) { 
			mAppListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * On phones only, hides or restores the header, divider, separator lines and option buttons
	 * with fade animations; other devices return at once.
	 */
	public void toggleFullScreen() {

		if (!MFApp.isPhone())
			return;

		mbFullScreen = !mbFullScreen;

		// When mbFullScreen has just become true, visibility is VISIBLE and the bars fade out and
		// are hidden at the end; when it becomes false they fade in and are shown again.
		final int visibility = (mbFullScreen ? View.VISIBLE : View.GONE); 

		Animation animationHide;
		Animation animationHideBottom;
		
		if(visibility == View.VISIBLE) {
			animationHide = AnimationUtils.loadAnimation(this, R.anim.fade_out_toggle);
			animationHideBottom = AnimationUtils.loadAnimation(this, R.anim.fade_out_toggle); 
		}
		else {
			animationHide = AnimationUtils.loadAnimation(this, R.anim.fade_in_toggle); 
			animationHideBottom = AnimationUtils.loadAnimation(this, R.anim.fade_in_toggle); 
		}  
		
		animationHide.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            	if(visibility == View.VISIBLE) { 
            		// The divider is hidden at the start of a hide so it does not stay on screen
            		// during the fade.
            		findViewById(R.id.divider).setVisibility(View.GONE); 
            	}
            	
            	mHeader.setAnimation(animationHide);
            } 
            
            public void onAnimationRepeat(Animation animation) { }
                        
            public void onAnimationEnd(Animation animation) {
            	// Clearing the animation before the visibility change stops the finished fade from
            	// staying applied to the header.
            	mHeader.clearAnimation(); 
            	 
            	if(visibility == View.VISIBLE) {
            		mHeader.setVisibility(View.GONE);             		 
            	}
            	else { 
            		findViewById(R.id.divider).setVisibility(View.VISIBLE);
            		 
            		mHeader.setVisibility(View.VISIBLE);
            	}  
            }
        });
		mHeader.startAnimation(animationHide);  
		
		animationHideBottom.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            	if(visibility == View.VISIBLE) {
            		// The two separator lines go at the start of a hide and come back only when a
            		// show ends, in the same way as the divider.
            		findViewById(R.id.line1).setVisibility(View.GONE);
            		findViewById(R.id.line2).setVisibility(View.GONE); 
            	}
            	
            	findViewById(R.id.optionButtons).setAnimation(animationHideBottom);
            } 
            
            public void onAnimationRepeat(Animation animation) { }
                        
            public void onAnimationEnd(Animation animation) {
            	findViewById(R.id.optionButtons).clearAnimation();
            	
            	if(visibility == View.VISIBLE) {
            		findViewById(R.id.optionButtons).setVisibility(View.GONE);
            	}
            	else { 
            		findViewById(R.id.line1).setVisibility(View.VISIBLE);
            		findViewById(R.id.line2).setVisibility(View.VISIBLE);
            		findViewById(R.id.optionButtons).setVisibility(View.VISIBLE);
            	}  
            }
        });
		findViewById(R.id.optionButtons).startAnimation(animationHideBottom); 
	} 

	//==================================================== 
	// Gesture Handling
	//========================================================
	public boolean onTouchEvent(MotionEvent me) {
		// Activity-level touches are not used; page touches reach the gesture detector through the
		// WebView's touch listener.
		return false;
	}

	/**
	 * Returning false from onDown and the other callbacks lets the WebView handle the touch as
	 * well.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A single tap anywhere on the page toggles full-screen mode; it returns false so the tap
	 * still reaches the page.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		toggleFullScreen();
		return false;
	} 
}
