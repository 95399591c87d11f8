package com.calvabex.shareintentutils;

/**
 * An app that the story can be shared with.
 */
public class App {

	private String mTitle;
	private String mPackageName;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}
}
