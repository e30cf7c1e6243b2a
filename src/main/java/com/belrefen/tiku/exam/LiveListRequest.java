/*
 * Requests one page of live entries for the current project and subject, with `is_finish` and
 * `charges` both "1". It fills `liveItems` by passing each entry of the response's `listReturn`
 * array to `LiveInfo.updateFrom`. The page number is fixed at construction.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.LiveInfo;
import com.belrefen.util.http.RequestContext;

/**
 * Pages through the live list. Unlike the other requests here, it is sent to UrlConfig.zhiboUrl.
 */
public final class LiveListRequest extends ApiResponse {

    /**
     * Null when `listReturn` is missing or empty.
     */
    public List<LiveInfo> liveItems;

    private String apiName = "getListLive";
    private int pageNum;

    public LiveListRequest(int num, short requestID, RequestContext context) {
        super(context, requestID);
        pageNum = num;
        url = UrlConfig.zhiboUrl;
    }

    @Override
    protected final Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance()
                .getProjectId());
        params.put("subject_id", UserInfo.getInstance()
                .getSubjectId());
        params.put("is_finish", "1");
        params.put("charges", "1");
        // The page number is sent as a decimal string.
        params.put("page_num", pageNum + "");
        UrlConfig.putCommonParams(params, apiName);
        return params;
    }

    @Override
    protected final void parseData(String jsonString) throws Exception {
        // The body must be a JSON object, with the list under `listReturn` rather than at the top
        // level.
        JSONObject jObject = new JSONObject(jsonString);
        JSONArray jArray = jObject.optJSONArray("listReturn");
        if (jArray == null || jArray.length() <= 0) {
            return;
        }
        liveItems = new ArrayList<>();
        JSONObject obj;
        LiveInfo liveInfo;
        // One new `LiveInfo` per entry, in response order; `getJSONObject` throws for a non-object
        // entry.
        for (int i = 0; i < jArray.length(); i++) {
            liveInfo = new LiveInfo();
            obj = jArray.getJSONObject(i);
            liveInfo.updateFrom(obj);
            liveItems.add(liveInfo);
        }

    }

}
