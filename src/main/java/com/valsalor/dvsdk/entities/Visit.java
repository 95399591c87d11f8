/*
 * Holds the visit id that the service returns for an ad's visit request.
 */
package com.valsalor.dvsdk.entities;

public class Visit {

	private final String visitId;

	public Visit(String visitId) {
		this.visitId = visitId;
	}

	public String getVisitId() {
		return this.visitId;
	}
}
