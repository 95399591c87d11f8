/*
 * Lists an ad flow's three states: stopped, paused and started.
 */
package com.valsalor.dvsdk.utils;

public enum FlowStateDefinition {

	adStoppedDef, adPausedDef, adStartedDef
}
