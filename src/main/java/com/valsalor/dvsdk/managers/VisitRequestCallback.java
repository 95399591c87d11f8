/*
 * Receives the outcome of a visit request: the resulting Visit, or an error message.
 */
package com.valsalor.dvsdk.managers;

import com.valsalor.dvsdk.entities.Visit;

public interface VisitRequestCallback {

	void visitRequestFinished(Visit visit);

	void visitRequestFailed(String errorMsg);
}
