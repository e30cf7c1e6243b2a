package com.belrefen.gdstatistic.model;

import com.a.a.a.b_2;

/**
 * App信息
 * 
 */
public class AppInfo {
    /**
     * Neither field is checked; StatAppRecord.isValidRecord only requires the AppInfo itself to be
     * non-null.
     */
    private String appName;
    private String appId;

    @b_2(b = "app_name")
    public String getAppName() {
        return appName;
    }

    @b_2(b = "app_name")
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @b_2(b = "app_id")
    public String getAppId() {
        return appId;
    }

    @b_2(b = "app_id")
    public void setAppId(String appId) {
        this.appId = appId;
    }

}
