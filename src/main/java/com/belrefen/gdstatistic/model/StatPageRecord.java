/*
 * Bundles one page-level statistics record: shared BaseInfo, the event, the page details, an
 * extend_json string and a report tag. The layout matches StatAppRecord, with page in place of
 * app. baseinfo and extend_json have explicit JSON keys, and the other properties use fastjson's
 * default names.
 */
package com.belrefen.gdstatistic.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 页面统计信息
 * 
 */
public class StatPageRecord {
    private BaseInfo baseInfo;
    private String extendJson;
    private String reportTag;
    private EventInfo event;
    private PageInfo page;

    /**
     * Hidden from serialization so no validRecord field appears in JSON. The record needs
     * baseInfo, page and event to be non-null and BaseInfo.isValid to pass. An exception thrown
     * while checking, for example from parsing the student id, is caught and the result stays
     * false.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isValidRecord() {
        boolean valid = false;
        try {
            valid = baseInfo != null && baseInfo.isValid() && page != null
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

    public PageInfo getPage() {
        return page;
    }

    public void setPage(PageInfo page) {
        this.page = page;
    }

}
