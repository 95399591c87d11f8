/*
 * Small shared helpers: debug logging under the MFLib tag, a send-email intent built from a mailto
 * URL, and HTML tag stripping.
 */
package com.calvabex.utils;

import android.content.Intent;
import android.net.MailTo;
import android.util.Log;

public class Utils {

	public static void log(String msg) {
		Log.d("MFLib", msg);
	}

	/**
	 * An email intent with the address, subject and body of a mailto: URL.
	 */
	public static Intent createEmailIntent(String mailtoUrl) {
		MailTo mailTo = MailTo.parse(mailtoUrl);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
		intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
		intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
		return intent;
	}

	public static String stripHTMLTags(String html) {
		// Removes every run from < to the next >, so "<b>Hi</b>" becomes "Hi"; entities such as
		// &amp; are left as they are.
		return html.replaceAll("<[^>]*>", "");
	}
}
