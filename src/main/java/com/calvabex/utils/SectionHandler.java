/*
 * Describes a news section as a plain holder of public fields, plus the fixed push-story section
 * id.
 */
package com.calvabex.utils;

public class SectionHandler {

	public enum SectionType { PUSH_STORY }

	public static class NewsSection {

		public static final String PUSH_STORY_SECTION_ID = "push_story";

		public SectionType mSectionType;
		public String mSectionId;
		public String mLabel;
		public String mProductCode;
		public String mDfpBannerAd;
	}
}
