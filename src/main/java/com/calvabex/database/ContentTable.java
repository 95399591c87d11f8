/*
 * Keeps downloaded stories in a SQLite table named content inside content.db, one row per asset id
 * and section id pair. storeStory writes a row by update-then-insert, findStory reads one back by
 * uri and section, and isSaved, saveStory and removeSavedStory read or flip the saved column of a
 * row that storeStory already wrote. Each public read or write calls close when done, so no call
 * leaves the database open for the next. The constructor takes its context from MFApp.getContext,
 * which MFApp sets in its onCreate.
 */
package com.calvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvabex.utils.MFApp;

/**
 * The stored stories, keyed by asset id and section id, each with a saved mark. Each call opens the
 * database and closes it again.
 */
public class ContentTable extends SQLiteOpenHelper {

	private static final String TABLE = "content";
	/**
	 * Matches one row by the composite primary key; the selection arguments go asset id first,
	 * then section id.
	 */
	private static final String KEY = "asset_id = ? AND section_id = ?";

	public ContentTable() {
		// Database version 1, the only one onCreate builds; onUpgrade leaves the table as it is.
		super(MFApp.getContext(), "content.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (asset_id TEXT, section_id TEXT, uri TEXT, title TEXT, body TEXT,"
				+ " comments_url TEXT, saved INTEGER DEFAULT 0, PRIMARY KEY (asset_id, section_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the story; a story stored again keeps its saved mark.
	 */
	public void storeStory(ContentItem item) {
		ContentValues values = new ContentValues();
		values.put("asset_id", item.mAssetId);
		values.put("section_id", item.mSectionId);
		values.put("uri", item.mUri);
		values.put("title", item.mTitle);
		values.put("body", item.mBody);
		values.put("comments_url", item.mCommentsUrl);
		SQLiteDatabase db = getWritableDatabase();
		// update returns the number of rows changed, and 0 means no row has this key yet, so the
		// insert adds one with saved at its default of 0. An existing row keeps its saved value
		// because values never sets that column.
		if (db.update(TABLE, values, KEY, new String[] { item.mAssetId, item.mSectionId }) == 0)
			db.insert(TABLE, null, values);
		close();
	}

	public ContentItem findStory(String uri, String sectionId) {
		// Looks up by uri and section rather than by the asset id key, and only the first row the
		// cursor returns is read.
		Cursor cursor = getReadableDatabase().query(TABLE, null, "uri = ? AND section_id = ?",
				new String[] { uri, sectionId }, null, null, null);
		try {
			if (!cursor.moveToFirst())
				return null;
			// The section id comes from the argument, not the row; the where clause makes the two
			// equal.
			return new ContentItem(cursor.getString(cursor.getColumnIndexOrThrow("uri")),
					cursor.getString(cursor.getColumnIndexOrThrow("asset_id")), sectionId,
					cursor.getString(cursor.getColumnIndexOrThrow("comments_url")),
					cursor.getString(cursor.getColumnIndexOrThrow("title")),
					cursor.getString(cursor.getColumnIndexOrThrow("body")));
		} finally {
			cursor.close();
			close();
		}
	}

	public boolean isSaved(String assetId, String sectionId) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "saved" }, KEY,
				new String[] { assetId, sectionId }, null, null, null);
		try {
			// No row, or a row whose saved value is anything but 1, reads as not saved.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
			close();
		}
	}

	public boolean saveStory(String assetId, String sectionId) {
		return setSaved(assetId, sectionId, 1);
	}

	public boolean removeSavedStory(String assetId, String sectionId) {
		return setSaved(assetId, sectionId, 0);
	}

	private boolean setSaved(String assetId, String sectionId, int saved) {
		ContentValues values = new ContentValues();
		values.put("saved", saved);
		try {
			// True only when a stored row matched; marking a story that storeStory never wrote
			// changes nothing and returns false.
			return getWritableDatabase().update(TABLE, values, KEY, new String[] { assetId, sectionId }) > 0;
		} finally {
			close();
		}
	}

	public static class ContentItem {

		private final String mUri;
		private final String mAssetId;
		private final String mSectionId;
		private final String mCommentsUrl;
		private final String mTitle;
		private final String mBody;

		public ContentItem(String uri, String assetId, String sectionId, String commentsUrl, String title, String body) {
			mUri = uri;
			mAssetId = assetId;
			mSectionId = sectionId;
			mCommentsUrl = commentsUrl;
			mTitle = title;
			mBody = body;
		}

		public String getUri() {
			return mUri;
		}

		public String getAssetId() {
			return mAssetId;
		}

		public String getSectionID() {
			return mSectionId;
		}

		public String getCommentsUrl() {
			return mCommentsUrl;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getBody() {
			return mBody;
		}
	}
}
