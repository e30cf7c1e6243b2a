/*
 * Sends the current user's project and subject ids, an icid and a type string to the root URL
 * under the emptyOnebyOneData API. When a reply is parsed, the server's status code and message
 * are kept in the public fields for the caller to read.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

public class EmptyOneByOneRequest extends RequestThread {

    public String retMessage;
    public int status;
    private int icid;
    private String type;
    private static final String API_NAME = "emptyOnebyOneData";

    public EmptyOneByOneRequest(RequestContext context, short actionId, int icid, String type) {
        super(context, actionId);
        this.icid = icid;
        this.type = type;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        // The icid goes out as decimal text; for example, 12 becomes "12".
        params.put("icid", "" + icid);
        params.put("type", type);
        UrlConfig.putCommonParams(params, API_NAME);
        return params;
    }

    @Override
    protected void onText(String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // optInt and optString fall back to 0 and an empty string, so a reply without status or
        // ret leaves status at 0 instead of throwing.
        status = jsonObject.optInt("status");
        retMessage = jsonObject.optString("ret");
    }
}
