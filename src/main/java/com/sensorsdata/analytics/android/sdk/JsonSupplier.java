/*
 * Produces a single JSON object on demand and may throw JSONException.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSupplier {
    JSONObject getJson() throws JSONException;
}
