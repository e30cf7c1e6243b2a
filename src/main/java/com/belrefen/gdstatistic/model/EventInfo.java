package com.belrefen.gdstatistic.model;

import com.a.a.a.b_2;

/**
 * 事件信息
 * 
 */
public class EventInfo {
    /**
     * Name and type are never checked; both record types only require the EventInfo object to be
     * non-null.
     */
    private String eventName;
    private String eventType;

    @b_2(b = "event_name")
    public String getEventName() {
        return eventName;
    }

    @b_2(b = "event_name")
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @b_2(b = "event_type")
    public String getEventType() {
        return eventType;
    }

    @b_2(b = "event_type")
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

}
