/*
 * Holds custom permission name strings as constants in a nested class, so code can refer to them
 * by field name.
 */
package com.zalvilix.droid.wbns10tv;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.zalvilix.droid.wbns10tv.permission.C2D_MESSAGE";

		public static final String RECEIVE_ADM_MESSAGE = "com.zalvilix.droid.wbns10tv.permission.RECEIVE_ADM_MESSAGE";

		public static final String UA_DATA = "com.zalvilix.droid.wbns10tv.permission.UA_DATA";
	}

}
