/*
 * Holds an event's name and type as a plain bean. The accessor annotations map them to the JSON
 * keys event_name and event_type, so fastjson reads and writes snake_case names.
 */
package com.belrefen.gdstatistic.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 事件信息
 * 
 */
public class EventInfo {
    private String eventName;
    private String eventType;

    @JSONField(name = "event_name")
    public String getEventName() {
        return eventName;
    }

    @JSONField(name = "event_name")
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @JSONField(name = "event_type")
    public String getEventType() {
        return eventType;
    }

    @JSONField(name = "event_type")
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

}
