/*
 * Sets up the SensorsDataAPI analytics SDK and sends events to it. initSensorsData configures the
 * shared instance with the collection and configuration server URLs and a debug mode taken from
 * AppConfig. trackAdvClick and bindUserId later fetch that instance with only a Context, and both
 * use the student id from UserInfo.
 */
package com.belrefen.common.util;

import android.content.Context;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class SensorsAnalytics {

    private static final String SA_SERVER_URL = "http://analytics.example:8006/sa?project=default&token=YOUR_SENSORS_TOKEN";
    private static final String CONFIG_SERVER_URL = "http://analytics.example:8006/config/?project=default";

    /**
     * App广告位点击
     */
    public static final void trackAdvClick(
            Context applicationContext, String position, String content,
            String url, String currentScreen) {
        try {
            JSONObject properties = new JSONObject();
            // The student id is turned into a string by concatenation; any JSON or SDK exception
            // is printed and the event is not sent.
            properties.put("userId", UserInfo.getInstance().getStudentId() + "");
            properties.put("appName", applicationContext.getResources().getString(R.string.gd_app_name));
            properties.put("advPosition", position);
            properties.put("advContent", content);
            properties.put("advUrl", url);
            properties.put("currentScreen", currentScreen);
            SensorsDataAPI.sharedInstance(applicationContext).track("appadvclick", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void initSensorsData(Context context) {
        // Debug mode stays off unless AppConfig.debugMode is set; then DEBUG_ONLY is used, raised
        // to DEBUG_AND_TRACK when trackMode is also set.
        SensorsDataAPI.DebugMode sensorsAnalyticsDebugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        if (AppConfig.debugMode) {
            sensorsAnalyticsDebugMode = SensorsDataAPI.DebugMode.DEBUG_ONLY;
            if (AppConfig.trackMode)
                sensorsAnalyticsDebugMode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
        }

        SensorsDataAPI.sharedInstance(context, SA_SERVER_URL, CONFIG_SERVER_URL, sensorsAnalyticsDebugMode);
    }

    public static final void bindUserId(Context applicationContext) {
        // Only logged-in users are bound, with the student id as the login id; an
        // InvalidDataException from the SDK is printed, not rethrown.
        if (UserInfo.getInstance().isLoggedIn()) {
            try {
                SensorsDataAPI.sharedInstance(applicationContext).login(String.valueOf(UserInfo.getInstance().getStudentId()));
            } catch (com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException e) {
                e.printStackTrace();
            }
        }
    }

}
