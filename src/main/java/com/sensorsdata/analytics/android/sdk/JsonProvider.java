/*
 * Reads JSON objects by index, either one at a time or over a start and end range.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonProvider {
    JSONObject getJsonAt(int index) throws JSONException;
    JSONObject getJsonRange(int start, int end) throws JSONException;
}
