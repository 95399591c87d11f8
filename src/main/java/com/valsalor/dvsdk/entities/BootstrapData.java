/*
 * Holds the bootstrap reply, read once from a JSON object and never changed afterwards.
 */
package com.valsalor.dvsdk.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's bootstrap answer: the mode, the intervals and the scripts to inject.
 */
public class BootstrapData {

	private final ModeDefinition mode;
	private final long jsInterval;
	private final long viewabilityInterval;
	private final String impressionIdScript;
	private final String tagInfoScript;

	public BootstrapData(JSONObject json) throws JSONException {
		// A missing key, or a mode string that names no ModeDefinition constant exactly (such as
		// PublisherMode), throws, so a partial reply builds no object.
		this.mode = ModeDefinition.valueOf(json.getString("mode"));
		this.jsInterval = json.getLong("jsInterval");
		this.viewabilityInterval = json.getLong("viewabilityInterval");
		this.impressionIdScript = json.getString("impressionIdScript");
		this.tagInfoScript = json.getString("tagInfoScript");
	}

	public ModeDefinition getMode() {
		return this.mode;
	}

	public long getJsInterval() {
		return this.jsInterval;
	}

	public long getViewabilityInterval() {
		return this.viewabilityInterval;
	}

	public String getImpressionIdScript() {
		return this.impressionIdScript;
	}

	public String getTagInfoScript() {
		return this.tagInfoScript;
	}
}
