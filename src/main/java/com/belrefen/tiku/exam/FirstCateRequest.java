/*
 * Fetches the top-level categories for the current project and subject within one module, and
 * turns each element of the response array into a Category. The shorter constructor passes module
 * id 0, which makes buildParams fall back to the module icid held in ExamState at send time.
 * cateList is replaced on each parse and keeps the response order.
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
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Category;
import com.belrefen.util.http.RequestContext;

public class FirstCateRequest extends ApiResponse {
    private static final String API_NAME = "getFirstCate";
    private int moduleId;
    public List<Category> cateList;

    public FirstCateRequest(RequestContext context, short actionId) {
        // Delegates with 0, the value that selects ExamState's module icid when parameters are
        // built.
        this(context, actionId, 0);
    }

    public FirstCateRequest(RequestContext context, short actionId, int moduleId) {
        super(context, actionId);
        this.url = UrlConfig.rootUrl;
        this.moduleId = moduleId;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        // Example: moduleId 0 with ExamState moduleIcid 7 sends icid_module 7. moduleId 4 sends 4.
        params.put("icid_module", moduleId == 0 ? "" + ExamState.getMain().moduleIcid : "" + moduleId);
        UrlConfig.putCommonParams(params, API_NAME);
        return params;
    }

    @Override
    protected void parseData(String jsonStr) throws Exception {
        // The data must be a JSON array; a JSON object here throws a JSONException out of
        // parseData.
        JSONArray jsonArray = new JSONArray(jsonStr);
        cateList = new ArrayList<>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Category category = new Category();
            category.setIcid(jsonObject.optInt("icid"));
            category.setTitle(jsonObject.optString("title"));
            // Missing exam_rate, alread_do_rate or num values become 0 through optInt.
            category.setExamRate(jsonObject.optInt("exam_rate"));
            category.setRate(jsonObject.optInt("alread_do_rate"));
            category.setNum(jsonObject.optInt("num"));
            cateList.add(category);
        }
    }
}
