/*
 * Bundles one app-level statistics record: the shared BaseInfo, the event, the app, an extend_json
 * string and a report tag. isValidRecord decides whether the record is complete enough to use.
 * baseinfo and extend_json get explicit keys, while reportTag, event and app take fastjson's
 * default property names.
 */
package com.belrefen.gdstatistic.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * App统计数据
 * 
 */
public class StatAppRecord {
    private BaseInfo baseInfo;
    private String extendJson;
    private String reportTag;
    private EventInfo event;
    private AppInfo app;

    /**
     * Kept out of JSON; otherwise fastjson would treat this is-getter as a validRecord property.
     * The record is valid only when baseInfo, app and event are all present and BaseInfo.isValid
     * passes. Any exception, such as a non-numeric student id, is swallowed and leaves false.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isValidRecord() {
        boolean valid = false;
        try {
            valid = baseInfo != null && baseInfo.isValid() && app != null
                    && event != null;
        } catch (Exception e) {
        }
        return valid;
    }

    @JSONField(name = "baseinfo")
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @JSONField(name = "baseinfo")
    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    @JSONField(name = "extend_json")
    public String getExtendJson() {
        return extendJson;
    }

    @JSONField(name = "extend_json")
    public void setExtendJson(String extendJson) {
        this.extendJson = extendJson;
    }

    public String getReportTag() {
        return reportTag;
    }

    public void setReportTag(String reportTag) {
        this.reportTag = reportTag;
    }

    public EventInfo getEvent() {
        return event;
    }

    public void setEvent(EventInfo event) {
        this.event = event;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

}
