/*
 * Declares the operations of one ad's measurement: start, stop, pause and resume, its status, the
 * wiring of its buckets and viewability thread, and the video playback events.
 */
package com.valsalor.dvsdk.managers;

import android.view.View;

import com.valsalor.dvsdk.threads.ViewabilityThread;
import com.valsalor.dvsdk.utils.FlowStateDefinition;

/**
 * The measurement of one ad, as the service drives it.
 */
public interface FlowManager {

	void start(View view, String adId);

	void stop();

	void paused(String adId);

	void resumed();

	FlowStateDefinition getStatus();

	BucketsManager getBucketsManager();

	void setBucketsManager(BucketsManager bucketsManager);

	void setViewabilityThread(ViewabilityThread viewabilityThread);

	void adImpression();

	void load(String adId);

	void firstQuartile(String adId);

	void midpoint(String adId);

	void thirdQuartile(String adId);

	void complete(String adId);

	void mute(String adId);

	void volumeChange();

	void durationChange();

	void linearChange();
}
