/*
 * The modes a bootstrap reply can name, matched by exact constant name.
 */
package com.valsalor.dvsdk.entities;

public enum ModeDefinition {

	AdvertiserMode, AgencyMode, PublisherMode
}
