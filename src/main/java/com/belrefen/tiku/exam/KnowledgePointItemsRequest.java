/*
 * Loads the questions tied to one knowledge point and rebuilds group questions from a flat list.
 * The parameters are built once in the constructor from the node's knowledge id and the user's
 * project and subject, handed out by buildParams, and dropped by parseData. Entries are split by
 * parent id into top-level questions and sub-questions. Each sub-question is then attached to the
 * type 5 top-level question whose question id matches its parent id. Sub-questions that match no
 * group are not kept in items.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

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
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

public class KnowledgePointItemsRequest extends ApiResponse {
    /**
     * Filled in the constructor, so the user ids are taken at construction time and not at send
     * time. It is set to null once a response is parsed.
     */
    private Map<String, String> requestParams;

    public List<Question> items;
    private static final String API_NAME = "doItemWithKnowledgePoint";

    public KnowledgePointItemsRequest(RequestContext context, short actionId, CatalogNode node) {
        super(context, actionId);
        requestParams = new ArrayMap<>();
        requestParams.put("project_id", UserInfo.getInstance().getProjectId());
        requestParams.put("subject_id", UserInfo.getInstance().getSubjectId());
        requestParams.put("knowledge_id", String.valueOf(node.getKnowledgeId()));
        UrlConfig.putCommonParams(requestParams, API_NAME);
    }

    @Override
    protected Map<String, String> buildParams() {
        // The url is set here and not in the constructor, so UrlConfig.rootUrl is read at send
        // time.
        this.url = UrlConfig.rootUrl;
        return requestParams;
    }

    @Override
    protected void parseData(String jsonStr) throws Exception {
        // Releases the parameter map; buildParams returns null after this point.
        requestParams = null;
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONArray jsonArray = jsonObject.optJSONArray("item_list");
        List<Question> major = new ArrayList<>();
        // A LinkedList, since matched sub-questions are removed through the iterator during the
        // scan.
        List<Question> sub = new LinkedList<>();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            Question question = parseItem(jsonArray.getJSONObject(i));
            if (question != null) {
                // A parent id of 0 marks a top-level question, indexed by its
                // place in major. Any other value is the question id of its parent.
                if (question.getParentId() == 0) {
                    question.setIndex(major.size());
                    major.add(question);
                } else {
                    sub.add(question);
                }
            }
        }
        // sublen counts the sub-questions not yet placed, so the scan over major can stop once all
        // of them are placed.
        int sublen = sub.size();
        if (sublen > 0) {
            int size = major.size();
            for (int i = 0; i < size; i++) {
                Question q = major.get(i);
                if (q.getType() == 5) {
                    Iterator<Question> iter = sub.iterator();
                    while (iter.hasNext()) {
                        Question iq = iter.next();
                        // For example, a group with question id 90 collects every remaining
                        // sub-question with pid 90, in response order, and each child gets the
                        // group's knowledge points.
                        if (iq.getParentId() == q.getQuestionId()) {
                            iq.setKnowledgePoints(q.getKnowledgePoints());
                            q.addChild(iq);
                            iter.remove();
                            sublen--;
                        }
                    }
                }
                // Once no sub-question is left unplaced, later top-level questions are not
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
        // Types that InfoCache rejects give null and are dropped, so children of a dropped group
        // find no parent.
        if (!InfoCache.isValidType(type))
            return null;

        Question question = new Question();
        question.setQuestionId(json.optInt("item_id"));
        question.setType(type);
        question.setParentId(json.optInt("pid"));
        question.setOptionCount(json.optInt("partnum"));
        question.setCorrectAnswer(json.optString("correct_answer"));
        // Every question here is marked, with judgement fixed at 2.
        question.setMarked(true);
        question.setJudgement(2);
        // An is_favorite value of 2 sets the favorite flag; any other value, or none, clears it.
        question.setFavorite(2 == json.optInt("is_favorite"));
        question.setNoteCount(json.optInt("notenum"));
        question.parseKnowledgePoints(json.optJSONArray("knowledge_point_tag"));
        return question;
    }
}
