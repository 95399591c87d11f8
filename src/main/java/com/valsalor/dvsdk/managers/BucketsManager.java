/*
 * Adds measured time slices to four running totals for one ad and announces each change. addTime
 * sorts a slice by orientation and counts it as viewable only when flagged, and the getters read
 * the totals under the same lock.
 */
package com.valsalor.dvsdk.managers;

import android.content.Context;
import android.content.Intent;

import com.valsalor.dvsdk.DVSDK;

/**
 * The viewable and total time that an ad was measured, in milliseconds, in portrait and landscape.
 */
public class BucketsManager {

	private final Context context;
	private long viewablePortrait;
	private long viewableLandscape;
	private long totalPortrait;
	private long totalLandscape;

	public BucketsManager(Context context) {
		this.context = context;
	}

	public void addTime(long millis, boolean viewable, boolean landscape) {
		synchronized (this) {
			if (landscape) {
				this.totalLandscape += millis;
				// Viewable time is a subset of total time; for example, 200 ms viewable plus 100
				// ms not viewable in landscape gives viewable 200 and total 300.
				this.viewableLandscape += viewable ? millis : 0;
			} else {
				this.totalPortrait += millis;
				this.viewablePortrait += viewable ? millis : 0;
			}
		}
		// Sent after the lock is released, once per call, even when millis is 0.
		this.context.sendBroadcast(new Intent(DVSDK.BUCKETS_ARRAY_CHANGED_NOTIFICATION));
	}

	public synchronized long getViewablePortraitAccumulation() {
		return this.viewablePortrait;
	}

	public synchronized long getViewableLandscapeAccumulation() {
		return this.viewableLandscape;
	}

	public synchronized long getTotalPortraitAccumulation() {
		return this.totalPortrait;
	}

	public synchronized long getTotalLandscapeAccumulation() {
		return this.totalLandscape;
	}
}
