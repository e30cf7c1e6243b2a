/*
 * Yields the JSON object for an integer index and may throw JSONException.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSource {
    JSONObject getJson(int i) throws JSONException;
}
