package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the Sensors SDK's internal receiver of event JSON.
 */
interface JsonReceiver {

	void receive(JSONObject eventJson);
}
