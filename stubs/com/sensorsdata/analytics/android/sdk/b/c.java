package com.sensorsdata.analytics.android.sdk.b;

/**
 * Stand-in for the Sensors SDK's invalid-data exception.
 */
public class c extends Exception {

	public c(String message) {
		super(message);
	}
}
