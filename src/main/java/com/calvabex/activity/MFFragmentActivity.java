/*
 * Gives each screen that extends it a one-call way to show a short toast.
 */
package com.calvabex.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of the library's screens.
 */
public class MFFragmentActivity extends Activity {

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
