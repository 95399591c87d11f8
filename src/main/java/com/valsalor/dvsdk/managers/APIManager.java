/*
 * Builds and sends the SDK's HTTP requests. The per-ad values kept by the synchronized setters are
 * looked up by hashId when a request is actually sent, so a queued request carries whatever is
 * kept at that moment. executeBootstrapRequest runs on the caller's thread and throws to it. The
 * other execute methods queue their work: failures are logged at ERROR, and the visit request
 * reports through its callback.
 */
package com.valsalor.dvsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valsalor.dvsdk.DVSDK;
import com.valsalor.dvsdk.entities.BootstrapData;
import com.valsalor.dvsdk.entities.LogLevel;
import com.valsalor.dvsdk.entities.Visit;
import com.valsalor.dvsdk.utils.LogsDispatcher;
import com.valsalor.dvsdk.utils.RequestUrlBuilder;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the service. Each request carries the API key and, for an ad, its hashId with the
 * impression id, tag info and visit kept for it. All but the bootstrap request go out one at a
 * time off the caller's thread; each one sent is broadcast as MESSAGE_SENT_NOTIFICATION.
 */
public class APIManager {

	private final Context context;
	private final String apiKey;
	private final RequestUrlBuilder urlBuilder;
	private final LogsDispatcher logsDispatcher = new LogsDispatcher();
	/**
	 * A single worker thread, so queued requests never overlap and go out in the order they were
	 * queued.
	 */
	private final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
	/**
	 * The three maps are guarded by this object's lock, which the setters and send both take.
	 */
	private final Map<Integer, String> jsImpressionIds = new HashMap<Integer, String>();
	private final Map<Integer, String> tagInfos = new HashMap<Integer, String>();
	private final Map<Integer, Visit> visits = new HashMap<Integer, Visit>();

	public APIManager(Context context, String apiKey, RequestUrlBuilder urlBuilder) {
		this.context = context;
		this.apiKey = apiKey;
		this.urlBuilder = urlBuilder;
	}

	/**
	 * A null hashId clears the impression ids of every ad; so do the other setters.
	 */
	public synchronized void setJsImpressionId(Integer hashId, String jsImpressionId) {
		keep(this.jsImpressionIds, hashId, jsImpressionId);
	}

	public synchronized void setTagInfo(Integer hashId, String tagInfo) {
		keep(this.tagInfos, hashId, tagInfo);
	}

	public synchronized void setVisit(Integer hashId, Visit visit) {
		keep(this.visits, hashId, visit);
	}

	/**
	 * A null hashId empties the whole map instead of storing under a null key; a non-null hashId
	 * replaces any earlier value for that ad.
	 */
	private static <T> void keep(Map<Integer, T> values, Integer hashId, T value) {
		if (hashId == null) {
			values.clear();
		} else {
			values.put(hashId, value);
		}
	}

	public BootstrapData executeBootstrapRequest() throws Exception {
		// No hashId, so only the key goes into the query; a reply that is not JSON or lacks a
		// field throws to the caller.
		return new BootstrapData(new JSONObject(send("bootstrap", null)));
	}

	public void executeVisitRequest(String apiKey, WeakReference<WebView> webView, final int hashId,
			WeakReference<Activity> activity, final VisitRequestCallback callback,
			final int webViewsFoundCount, String tagInfo) {
		this.requestExecutor.execute(new Runnable() {
			public void run() {
				try {
					// The callback runs on the worker thread, with the visitId from the reply or
					// with the exception text.
					JSONObject answer = new JSONObject(send("visit", hashId, "webViewsFound",
							String.valueOf(webViewsFoundCount)));
					callback.visitRequestFinished(new Visit(answer.getString("visitId")));
				} catch (Exception e) {
					callback.visitRequestFailed(e.toString());
				}
			}
		});
	}

	public void executeMeasuredRequest(int hashId, float width, float height, String adId,
			long viewablePortrait, long viewableLandscape, long totalPortrait, long totalLandscape) {
		sendLater("measured", hashId, "adId", adId, "width", String.valueOf(width), "height",
				String.valueOf(height), "viewablePortrait", String.valueOf(viewablePortrait),
				"viewableLandscape", String.valueOf(viewableLandscape), "totalPortrait",
				String.valueOf(totalPortrait), "totalLandscape", String.valueOf(totalLandscape));
	}

	public void executeEventRequest(int hashId, String adId, String event, Dictionary<?, ?> dict) {
		// A null dictionary sends data as null; otherwise its toString form is sent.
		sendLater("event", hashId, "adId", adId, "event", event, "data", dict == null ? null : dict.toString());
	}

	public void executeErrorRequest(String errorMsg) {
		sendLater("error", null, "message", errorMsg);
	}

	private void sendLater(final String request, final Integer hashId, final String... params) {
		this.requestExecutor.execute(new Runnable() {
			public void run() {
				try {
					send(request, hashId, params);
				} catch (Exception e) {
					logsDispatcher.dispatchMessage(request + " request failed: " + e, LogLevel.ERROR);
				}
			}
		});
	}

	private String send(String request, Integer hashId, String... params) throws Exception {
		// The query is a flat list of alternating names and values with the key first; an error
		// request, for example, becomes key, apiKey, message, text before the builder turns it
		// into a URL.
		List<String> query = new ArrayList<String>(Arrays.asList("key", this.apiKey));
		if (hashId != null) {
			// The maps are read under the lock so a setter cannot change them mid-read; an ad with
			// nothing kept gets null for that value.
			synchronized (this) {
				Visit visit = this.visits.get(hashId);
				query.addAll(Arrays.asList("hashId", hashId.toString(), "impressionId",
						this.jsImpressionIds.get(hashId), "tagInfo", this.tagInfos.get(hashId), "visitId",
						visit == null ? null : visit.getVisitId()));
			}
		}
		query.addAll(Arrays.asList(params));
		HttpURLConnection connection = (HttpURLConnection) new URL(
				this.urlBuilder.build(request, query.toArray(new String[0]))).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		String answer;
		// try-with-resources closes the stream even if reading fails; a failed connection throws
		// before any broadcast is sent.
		try (InputStream in = connection.getInputStream()) {
			answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// Broadcast only after a reply has been read.
		this.context.sendBroadcast(new Intent(DVSDK.MESSAGE_SENT_NOTIFICATION).putExtra("request", request));
		return answer;
	}
}
