/*
 * Fetches questions similar to one item within a knowledge point. `onText` stores the status and
 * message. Only when the status is 3666 does it read `num` into `total` and build `Question`
 * objects from `item_info`, each with its `sonitem` children. No type filtering or user answers
 * are applied here.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

public class LikeItemRequest extends RequestThread {

    /**
     * Null unless the status is 3666 and `item_info` is non-empty.
     */
    public List<Question> items;

    private int itemId;
    private int knowledgeId;
    private static final String apiName = "getLikeItem";

    public int status = 0;
    public String responseMessage = null;
    /**
     * Taken from `num` in the response, not from the size of `items`.
     */
    public int total = 0;

    public LikeItemRequest(RequestContext context, short requestID, int itemId, int knowledgeId) {
        super(context, requestID);
        this.itemId = itemId;
        this.knowledgeId = knowledgeId;
        url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        // Both ids are sent as decimal strings.
        params.put("knowledge_id", knowledgeId + "");
        params.put("item_id", itemId + "");
        UrlConfig.putCommonParams(params, apiName);
        return params;
    }

    @Override
    protected void onText(String jsonString) throws Exception {
        final JSONObject jObject = new JSONObject(jsonString);
        status = jObject.optInt("status");
        responseMessage = jObject.optString("ret");
        // Any other status leaves `items` null and `total` 0, while `status` and `responseMessage`
        // still hold the server's values.
        if (status == 3666) {
            JSONObject dataObj = jObject.optJSONObject("data");
            if (dataObj == null)
                return;
            total = dataObj.optInt("num");
            JSONArray jItems = dataObj.optJSONArray("item_info");
            if (jItems == null)
                return;
            final int len = jItems.length();
            if (len > 0) {
                items = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    items.add(parseItem(jItems.optJSONObject(i)));
                }
            }
        }
    }


    /**
     * Maps one item and its `sonitem` entries to a `Question` tree; favorite is true only when
     * `is_favorite` is 2.
     */
    private Question parseItem(JSONObject obj) {
        final int type = obj.optInt("type");

        final Question that = new Question();
        that.setQuestionId(obj.optInt("item_id"));
        that.setType(type);
        that.setParentId(obj.optInt("pid"));
        that.setOptionCount(obj.optInt("partnum"));
        // The parent's correct answer comes from `correct_answer`, while children read `yanswer`.
        that.setCorrectAnswer(obj.optString("correct_answer"));
        that.setFavorite(2 == obj.optInt("is_favorite"));
        that.setNoteCount(obj.optInt("notenum"));

        JSONArray subItems = obj.optJSONArray("sonitem");
        if (subItems == null) {
            return that;
        }
        final int len = subItems.length();
        if (len <= 0) {
            return that;
        }
        JSONObject sonObj;
        Question sonQuestion;
        for (int i = 0; i < len; i++) {
            sonObj = subItems.optJSONObject(i);
            // Children get only an id, option count, type and correct answer, with no parent id,
            // favorite or note count.
            sonQuestion = new Question();
            sonQuestion.setQuestionId(sonObj.optInt("item_id"));
            sonQuestion.setOptionCount(sonObj.optInt("partnum"));
            sonQuestion.setType(sonObj.optInt("type"));
            sonQuestion.setCorrectAnswer(sonObj.optString("yanswer"));
            that.addChild(sonQuestion);
        }
        return that;
    }

}
