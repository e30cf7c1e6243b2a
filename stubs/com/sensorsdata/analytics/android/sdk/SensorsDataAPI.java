package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONObject;

/**
 * Stand-in for the Sensors analytics SDK (an AAR that can't be had here): events and the login id are
 * dropped.
 */
public class SensorsDataAPI {

	public enum DebugMode {
		DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
	}

	private static SensorsDataAPI instance;

	public static synchronized SensorsDataAPI sharedInstance(Context context) {
		if (instance == null) {
			instance = new SensorsDataAPI();
		}
		return instance;
	}

	public static SensorsDataAPI sharedInstance(Context context, String serverUrl, String configUrl, DebugMode mode) {
		return sharedInstance(context);
	}

	public void track(String event, JSONObject properties) {
	}

	public void login(String loginId) throws InvalidDataException {
		if (loginId == null || loginId.isEmpty()) {
			throw new InvalidDataException("login id is empty");
		}
	}
}
