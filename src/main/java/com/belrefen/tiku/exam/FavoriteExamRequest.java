/*
 * Sends a question's item id and a raw action code to the root URL under the favoriteExam API, and
 * ignores the response body. Callers can read the public isAdd field to learn which way the
 * request went. paper_id and course_id are sent as "0" on every call, so the request is never tied
 * to a paper or a course.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;

/**
 * 标记\取消题目
 */
public class FavoriteExamRequest extends ApiResponse {

    private static final String API_NAME = "favoriteExam";
    private int itemId, action;
    public boolean isAdd;

    /**
     * isAdd is true only when action is 2. The raw value is sent as isdel.
     */
    public FavoriteExamRequest(int itemId, int action, RequestContext context, short actionId) {
        super(context, actionId);
        this.itemId = itemId;
        this.action = action;
        this.isAdd = action == 2;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", "" + itemId);
        // The action code is sent unchanged; for example, action 2 sends isdel "2" and sets isAdd
        // true, while action 1 sends "1" with isAdd false.
        params.put("isdel", "" + action);
        params.put("paper_id", "0");
        params.put("course_id", "0");
        UrlConfig.putCommonParams(params, API_NAME);
        return params;
    }

    @Override
    protected void parseData(String jsonStr) throws Exception {
        // do nothing, 这里不需要数据
    }
}
