/*
 * Requests one page of the user's wrong or favorite question list for the current project and
 * subject, always by icid, with optional module and question-type filters. parseData keeps a
 * per-type summary when the reply has num. Each item entry becomes a Question holding only its id,
 * title text and type. items stays null when the item array is missing or empty.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.QuestionType;
import com.belrefen.util.http.RequestContext;

/**
 * 错题本、收藏夹列表请求
 */
public class UserItemListRequest extends ApiResponse {
    private int rType;
    /**
     * icidModule starts at 0 and is sent only after setIcidModule gives it a positive value.
     */
    private int pageNum, icidModule;
    private QuestionType typeFilter;
    private boolean isNum;

    public List<Question> items;
    public List<QuestionType> summary;
    private static final String API_NAME = "getUserItem";

    /**
     * Leaves the other fields at their defaults: rType 0 sends r_type "wrong", page_num is "0", no
     * type filter is sent, and is_num is "false".
     */
    public UserItemListRequest(RequestContext context, short actionId) {
        super(context, actionId);
    }

    public UserItemListRequest(RequestContext context, short actionId, int type, int pageNum,
                               QuestionType typeFilter, boolean isNum) {
        super(context, actionId);
        this.rType = type;
        this.pageNum = pageNum;
        this.typeFilter = typeFilter;
        this.isNum = isNum;
    }

    public void setIcidModule(int icidModule) {
        this.icidModule = icidModule;
    }

    @Override
    protected void parseData(String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // summary is set only when the reply has a num key, and stays null otherwise.
        if (jsonObject.has("num"))
            summary = QuestionType.parseTypes(jsonObject.optJSONObject("num"));

        JSONArray jsonArray = jsonObject.optJSONArray("item");
        if (jsonArray != null && jsonArray.length() > 0) {
            items = new ArrayList<>();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Question question = new Question();
                question.setQuestionId(jsonObject1.optInt("item_id"));
                // The title field is stored as the question's material.
                question.setMaterial(jsonObject1.optString("title"));
                question.setType(jsonObject1.optInt("type"));
                items.add(question);
            }
        }
    }

    @Override
    protected Map<String, String> buildParams() {
        this.url = UrlConfig.rootUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        // Only rType 3 asks for favorites; every other value, including 0 and 2, asks for wrong
        // questions.
        params.put("r_type", rType == 3 ? "favorite" : "wrong");
        params.put("page_num", "" + pageNum);
        params.put("icid_or_paper", "icid");
        if (icidModule > 0) {
            params.put("icid_module", String.valueOf(icidModule));
        }
        if (typeFilter != null)
            params.put("type", "" + typeFilter.getCode());
        // The boolean is sent as the text "true" or "false".
        params.put("is_num", "" + isNum);
        UrlConfig.putCommonParams(params, API_NAME);
        return params;
    }

    @Override
    protected SparseIntArray statusTypes() {
        // Starts from the parent's table so its entries stay in effect, and adds 3118 and 3119
        // with value 0.
        SparseIntArray result = super.statusTypes();
        result.put(3118, 0);
        result.put(3119, 0);
        return result;
    }
}
