package com.calvabex.activity;

import android.content.Context;

import com.calvabex.database.ContentTable;
import com.calvabex.utils.SectionHandler;

/**
 * Builds the page of a stored story: its title and body.
 */
public class StoryHtmlBuilder {

	public final String storyHtml;

	public StoryHtmlBuilder(Context context, SectionHandler.NewsSection section, String uri) {
		ContentTable.ContentItem item = new ContentTable().findStory(uri, section.mSectionId);
		storyHtml = "<html><body><h1>" + item.getTitle() + "</h1>" + item.getBody() + "</body></html>";
	}
}
