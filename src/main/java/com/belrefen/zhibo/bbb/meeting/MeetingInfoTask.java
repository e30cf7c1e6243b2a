/*
 * Fetches config.hostUrl with the cookies ConfigXmlTask saved, reads the response object's values
 * for the names in LiveSession.PARAM_NAMES, and stores them through config.setParams.
 */
package com.belrefen.zhibo.bbb.meeting;

import com.belrefen.util.http.RequestTask;
import com.belrefen.util.http.RequestContext;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.LiveSession;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the meeting parameters from config.hostUrl using the cookies saved by ConfigXmlTask.
 */
public final class MeetingInfoTask 
		extends RequestTask{

	private LiveSession config;

    public MeetingInfoTask(final RequestContext context, final LiveSession config) {
        super(context, LiveController.TASK_MEETING_INFO);
        this.config = config;
    }

    @Override
    protected final Map<String, String> buildParams() {
        url = config.hostUrl;
        cookies = config.cookies;
        return null;
    }

    @Override
    protected final boolean onText(final String text) throws Exception {

        if (text != null) {
            final JSONObject root = new JSONObject(text);
            final JSONObject response = root.optJSONObject("response");
            if (response != null) {
                // values[i] holds the value for PARAM_NAMES[i], so setParams receives them in the
                // same order.
                final String[] values = new String[LiveSession.PARAM_NAMES.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = response.optString(LiveSession.PARAM_NAMES[i]);
                }
                // When the body or its response object is missing, config is left untouched.
                config.setParams(values);
            }
        }

        return true;
    }
    
}
