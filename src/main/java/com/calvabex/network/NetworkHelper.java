/*
 * Fetches data over HTTP with 10-second connect and read timeouts. getStory parses a story XML
 * document, copies the text of the first uri, assetId, commentsUrl, title and body elements into a
 * ContentItem and stores it in ContentTable; createShortUrl takes the shortener's whole reply as
 * the short URL. Both catch every exception, log it, and fall back to null or the long URL.
 */
package com.calvabex.network;

import android.content.Context;

import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NetworkHelper {

	/**
	 * Fetches the story XML at the URL, stores it under the push-story section and returns it; null on
	 * any failure.
	 */
	public static ContentTable.ContentItem getStory(Context context, String storyXmlUrl) {
		try {
			Document doc;
			InputStream in = open(storyXmlUrl);
			try {
				// The stream is closed in finally even when parsing throws; the outer catch then
				// turns the failure into null.
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
			ContentTable.ContentItem item = new ContentTable.ContentItem(text(doc, "uri"), text(doc, "assetId"),
					SectionHandler.NewsSection.PUSH_STORY_SECTION_ID, text(doc, "commentsUrl"),
					text(doc, "title"), text(doc, "body"));
			new ContentTable().storeStory(item);
			return item;
		} catch (Exception e) {
			Utils.log("Story not fetched: " + e);
			return null;
		}
	}

	/**
	 * Asks the URL shortener for a short URL; the long one when it fails.
	 */
	public static String createShortUrl(String longUrl) {
		try {
			String shortener = MFApp.getContext().getString(R.string.shortenerUrl);
			InputStream in = open(shortener + "?url=" + URLEncoder.encode(longUrl, "UTF-8"));
			try {
				// The \A delimiter makes next return the whole reply as one token; trim drops
				// surrounding whitespace such as a trailing newline.
				return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Utils.log("Short url not made: " + e);
			return longUrl;
		}
	}

	private static InputStream open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection.getInputStream();
	}

	private static String text(Document doc, String tag) {
		Node node = doc.getElementsByTagName(tag).item(0);
		// A missing tag gives null for that one field rather than failing the whole story.
		return node == null ? null : node.getTextContent();
	}
}
