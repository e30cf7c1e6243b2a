/*
 * Holds an app's name and id as a plain bean. The accessor annotations tie both properties to the
 * snake_case JSON keys app_name and app_id for fastjson.
 */
package com.belrefen.gdstatistic.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * App信息
 * 
 */
public class AppInfo {
    private String appName;
    private String appId;

    @JSONField(name = "app_name")
    public String getAppName() {
        return appName;
    }

    @JSONField(name = "app_name")
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @JSONField(name = "app_id")
    public String getAppId() {
        return appId;
    }

    @JSONField(name = "app_id")
    public void setAppId(String appId) {
        this.appId = appId;
    }

}
