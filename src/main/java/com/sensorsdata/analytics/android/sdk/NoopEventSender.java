/*
 * Null-object implementation of EventSender and JsonReceiver. Every method returns at once without
 * side effects, so it can stand wherever either interface is expected and no event is sent or
 * kept.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

/* package-local */ class NoopEventSender implements EventSender, JsonReceiver  {

    public NoopEventSender() {
    }

    @Override
    public void track(String eventJson) {
        // Do nothing
    }

    @Override
    public void trackBatch(JSONArray eventArray) {
        // Do nothing
    }

    @Override
    public void flush() {
        // Do nothing
    }

    @Override
    public void setDistinctId(String distinctId) {
        // Do nothing
    }

    @Override
    public void clear() {
        // Do nothing
    }

    /**
     * Received event objects are dropped as well, so nothing queues up for later.
     */
    @Override
    public void receive(JSONObject eventJson) {
        // Do nothing
    }
}
