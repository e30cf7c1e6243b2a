/*
 * Contract for sending analytics events one at a time as JSON text or in batches, plus flush,
 * distinct-id and clear operations.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONArray;

public interface EventSender {
    void track(final String eventJson);
    void trackBatch(final JSONArray eventArray);
    void flush();
    void setDistinctId(String value);
    void clear();
}
