/*
 * Fetches the chapter tree for the current project and subject and flattens it depth-first into
 * `categories`. Each `ExerciseSummary` is built with its depth, so a parent always comes before
 * its descendants. The parameters are fixed in the constructor.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.ExerciseSummary;
import com.belrefen.util.http.RequestContext;

public final class ItemCategoryListRequest extends ApiResponse {

    /**
     * Preorder order: a root A with children B and C, where B has child D, gives A(0), B(1), D(2),
     * C(1).
     */
    public ArrayList<ExerciseSummary> categories;

    private String apiName = "itemCategoryList";
    private Map<String, String> params = new ArrayMap<>();

    public ItemCategoryListRequest(RequestContext context, short requestID) {
        super(context, requestID);
        params.put("project_id", UserInfo.getInstance()
                .getProjectId());
        params.put("subject_id", UserInfo.getInstance()
                .getSubjectId());
        UrlConfig.putCommonParams(params, apiName);
        url = UrlConfig.rootUrl;
    }

    @Override
    protected final Map<String, String> buildParams() {
        return params;
    }

    /**
     * 解析章节列表
     */
    @Override
    protected final void parseData(String jsonString) throws Exception {
        // The body must be a JSON array; `new JSONArray` throws otherwise.
        JSONArray jArray = new JSONArray(jsonString);
        final int len = jArray.length();
        // A new list on each parse, so entries are not appended to an earlier result.
        categories = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            parseCategoryTree(jArray.getJSONObject(i), 0);
        }
    }

    /**
     * Adds the node at the given depth, then recurses into each `childlist` entry at depth + 1.
     */
    private final void parseCategoryTree(JSONObject obj0, int level)
            throws Exception {
        final ExerciseSummary summary = new ExerciseSummary(obj0, level, ExerciseSummary.TYPE_TOTAL);
        categories.add(summary);
        JSONObject obj1;

        JSONArray jArray = null;
        int len = 0;
        // `isNull` is true for both a missing key and a JSON null, so both mean no children;
        // `getJSONArray` throws if the value is present but not an array.
        if (!obj0.isNull("childlist")) {
            jArray = obj0.getJSONArray("childlist");
            len = jArray.length();
        }

        for (int i = 0; i < len; i++) {
            obj1 = jArray.getJSONObject(i);
            parseCategoryTree(obj1, level + 1);
        }
        // `isLoaded` is set only for nodes that have at least one child, after all of them were
        // added.
        if (len > 0) {
            summary.isLoaded = true;
        }
    }
}
