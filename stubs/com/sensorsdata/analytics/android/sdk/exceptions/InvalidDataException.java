package com.sensorsdata.analytics.android.sdk.exceptions;

/**
 * Stand-in for the Sensors SDK's invalid-data exception.
 */
public class InvalidDataException extends Exception {

	public InvalidDataException(String message) {
		super(message);
	}
}
