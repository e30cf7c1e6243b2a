/*
 * Fetches config.liveUrl, then marks the configuration ready and keeps the collected cookies only
 * if the response body is present and contains no "<response>" element.
 */
package com.belrefen.zhibo.bbb.meeting;

import com.belrefen.util.http.RequestTask;
import com.belrefen.util.http.RequestContext;
import com.belrefen.zhibo.bbb.connection.LiveController;
import com.belrefen.zhibo.model.LiveSession;

import java.util.ArrayList;
import java.util.Map;

public final class ConfigXmlTask 
		extends RequestTask{

    private LiveSession config;

    public ConfigXmlTask(final RequestContext context, final LiveSession config) {
        super(context, LiveController.TASK_CONFIG_XML);
        this.config = config;
        // Clearing ready up front means a failed or rejected request leaves it false, which
        // LiveController reports as UI_LOAD_FAILED.
        config.ready = false;
    }

    @Override
    protected final Map<String, String> buildParams() {
        url = config.liveUrl;
        // A fresh list for this request, which onText copies into config.cookies.
        cookies = new ArrayList<>();
        return null;
    }

    @Override
    protected final boolean onText(final String text) throws Exception {

        if (text != null && text.indexOf("<response>") < 0) {
            config.cookies = cookies;
            config.ready = true;
        }
        return true;
    }

}
