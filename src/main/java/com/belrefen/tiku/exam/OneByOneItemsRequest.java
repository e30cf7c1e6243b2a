/*
 * Loads the questions for one practice category, given as a PathNode, and restores each question's
 * earlier answer and judgement from the response. Parameters are built at send time from the
 * category's icid and type plus the user's project and subject. Entries of the flat response array
 * whose type InfoCache rejects are skipped, and top-level questions are indexed in order. Each
 * sub-question is attached to the type 5 top-level question whose question id equals its pid.
 * Sub-questions that match no group are not kept in items.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

public class OneByOneItemsRequest extends ApiResponse {
    private PathNode category;
    public List<Question> items;
    private static final String API_NAME = "doItemOneByOne";

    public OneByOneItemsRequest(PathNode category, RequestContext context, short actionId) {
        super(context, actionId);
        this.category = category;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> requestParams = new ArrayMap<>();
        requestParams.put("icid", "" + category.getIcid());
        requestParams.put("project_id", UserInfo.getInstance().getProjectId());
        requestParams.put("subject_id", UserInfo.getInstance().getSubjectId());
        // The type is sent as the string the PathNode returns, unchanged.
        requestParams.put("type", category.getType());
        UrlConfig.putCommonParams(requestParams, API_NAME);
        return requestParams;
    }

    @Override
    protected void parseData(String jsonStr) throws Exception {
        // The data must be a JSON array; an object here throws out of parseData.
        JSONArray jsonArray = new JSONArray(jsonStr);
        List<Question> major = new ArrayList<>();
        // A LinkedList, because matched entries are removed through the iterator during the scan.
        List<Question> sub = new LinkedList<>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            Question question = parseItem(jsonArray.getJSONObject(i));
            if (question != null) {
                // A parent id of 0 (from pid) marks a top-level question, indexed by its place in
                // major. Any other value is the parent's question id.
                if (question.getParentId() == 0) {
                    // The index counts only kept top-level questions; for example, entries ordered
                    // top, child, top get indexes 0 and 1.
                    question.setIndex(major.size());
                    major.add(question);
                } else {
                    sub.add(question);
                }
            }
        }
        // sublen tracks the sub-questions still unplaced, so the outer loop can end once it
        // reaches 0.
        int sublen = sub.size();
        if (sublen > 0) {
            int size = major.size();
            for (int i = 0; i < size; i++) {
                Question q = major.get(i);
                if (q.getType() == 5) {
                    Iterator<Question> iter = sub.iterator();
                    while (iter.hasNext()) {
                        Question iq = iter.next();
                        // For example, a group with question id 90 takes every remaining
                        // sub-question with pid 90, in response order, and each child shares the
                        // group's knowledge point list.
                        if (iq.getParentId() == q.getQuestionId()) {
                            iq.setKnowledgePoints(q.getKnowledgePoints());
                            q.addChild(iq);
                            iter.remove();
                            sublen--;
                        }
                    }
                }
                // Once every sub-question is placed, the remaining top-level questions are not
                // scanned.
                if (sublen <= 0) {
                    break;
                }
            }
        }
        items = major;
    }

    private Question parseItem(JSONObject json) {
        int type = json.optInt("type");
        // Invalid types yield null and are dropped, so children of a dropped group find no parent
        // and are left out.
        if (!InfoCache.isValidType(type))
            return null;

        Question question = new Question();
        question.setQuestionId(json.optInt("item_id"));
        question.setType(type);
        question.setParentId(json.optInt("pid"));
        question.setOptionCount(json.optInt("partnum"));
        question.setCorrectAnswer(json.optString("correct_answer"));

        String userAnswer = json.optString("userAnswer");
        // An empty value or the text null, in any case, counts as no answer. Only a real answer
        // sets the chosen answer, marked and previously-answered flags.
        if (!TextUtils.isEmpty(userAnswer) && !"null".equalsIgnoreCase(userAnswer)) {
            question.setChosenAnswer(userAnswer);
            question.setMarked(true);
            question.setPreviouslyAnswered(true);
        }

        // istrue becomes the judgement. An empty value, the text null, or a non-number leaves it
        // at 0; for example "3" gives 3 and "x" gives 0.
        int judgement = 0;
        String judgementStr = json.optString("istrue");
        if (!TextUtils.isEmpty(judgementStr) && !"null".equalsIgnoreCase(judgementStr)) {
            try {
                // parseInt also rejects text such as "3.0" or " 3", which leaves the judgement at
                // 0.
                judgement = Integer.parseInt(judgementStr);
            } catch (NumberFormatException e) {
            }
        }
        question.setJudgement(judgement);

        // An is_favorite value of 2 sets the favorite flag; any other value, or none, clears it.
        question.setFavorite(2 == json.optInt("is_favorite"));
        question.setNoteCount(json.optInt("notenum"));
        question.parseKnowledgePoints(json.optJSONArray("knowledge_point_tag"));
        return question;
    }
}
