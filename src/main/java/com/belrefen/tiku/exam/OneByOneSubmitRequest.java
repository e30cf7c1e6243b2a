package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

/**
 * Sends every answered question of the main exam in one request and records locally which ones
 * were submitted and which were answered wrongly.
 */
public class OneByOneSubmitRequest extends ApiResponse {

    /**
     * Filled only by buildParams: each answered top-level question, with type-5 parents counted
     * once.
     */
    public List<Question> submittedItems;// 已经提交的题目
    /**
     * Subset of submittedItems whose isAnswerCorrect() is false.
     */
    public List<Question> pendingItems;// 答错的题目

    public OneByOneSubmitRequest(RequestContext context, short requestID) {
        super(context, requestID);
        url = UrlConfig.rootUrl;
    }

    /**
     * Also changes the questions themselves: it sets marked and judgement on them. Both lists are
     * rebuilt from scratch on every call.
     */
    @Override
    protected Map<String, String> buildParams() {

        List<Question> originalList = ExamState.getMain().questions;
        submittedItems = new ArrayList<>();
        pendingItems = new ArrayList<>();

        Question mainQuestion, subQuestion;
        List<Question> subList;
        boolean hasAnswerSub;

        JSONArray array = new JSONArray();
        for (int i = 0, size = originalList.size(); i < size; i++) {
            mainQuestion = originalList.get(i);
            // Type 5 is tested before the previously-answered check, so a parent's own flag never
            // skips it. Only the parent's children are sent, never the parent.
            if (5 == mainQuestion.getType()) {
                subList = mainQuestion.getChildren();
                hasAnswerSub = false;
                if (subList != null && subList.size() > 0) {
                    for (Iterator<Question> it = subList.iterator(); it.hasNext(); ) {
                        subQuestion = it.next();
                        // Children with isPreviouslyAnswered() set are left out. AbstractPaperRequest sets
                        // that flag when the server already returned a userAnswer.
                        if (subQuestion.isPreviouslyAnswered()) {
                            continue;
                        }
                        if (subQuestion.isAnswered()) {
                            appendItem(array, subQuestion);
                            subQuestion.setMarked(true);
                            hasAnswerSub = true;
                        }
                    }
                }
                // The parent is listed only if at least one child was sent. Its judgement is 1
                // when correct and 2 when wrong, the same rule as for single questions.
                if (hasAnswerSub) {
                    mainQuestion.setMarked(true);
                    mainQuestion.setJudgement(mainQuestion.isAnswerCorrect() ? 1 : 2);
                    submittedItems.add(mainQuestion);
                    if (!mainQuestion.isAnswerCorrect()) {
                        pendingItems.add(mainQuestion);
                    }
                }
                continue;
            }
            if (mainQuestion.isPreviouslyAnswered()) {
                continue;
            }
            if (mainQuestion.isAnswered()) {
                mainQuestion.setMarked(true);
                mainQuestion.setJudgement(mainQuestion.isAnswerCorrect() ? 1 : 2);
                appendItem(array, mainQuestion);

                submittedItems.add(mainQuestion);
                if (!mainQuestion.isAnswerCorrect()) {
                    pendingItems.add(mainQuestion);
                }
            }
        }

        Map<String, String> params = new ArrayMap<>();

        PathNode path = ExamState.getMain().course;

        // With no current course, icid falls back to "0" and type to "normal".
        params.put("icid", path != null ? path.getIcid() + "" : "0");
        params.put("project_id", UserInfo.getInstance()
                .getProjectId());
        params.put("subject_id", UserInfo.getInstance()
                .getSubjectId());
        params.put("do_item_record", array.toString());
        params.put("type", path == null ? "normal" : ExamState.getMain().course
                .getType() + "");
        UrlConfig.putCommonParams(params, "doItemOneByOneSubmit");
        return params;
    }

    /**
     * On JSONException the entry is only logged and left out of the array. The caller has still
     * marked and listed the question.
     */
    private void appendItem(JSONArray arr, Question q) {
        try {
            final JSONObject o = new JSONObject();
            o.put("id", q.getQuestionId());
            o.put("userAnswer", q.getChosenAnswer());
            arr.put(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The response body is not read. Reaching here only flags the main exam state as dirty.
     */
    @Override
    protected void parseData(String jsonString) throws Exception {
        ExamState.getMain().dirty = true;
    }
}
