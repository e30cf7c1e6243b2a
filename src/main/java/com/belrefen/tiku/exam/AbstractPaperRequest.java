/*
 * Parses a paper response into the shared `ExamState.getMain()` state and a flat list of
 * questions. `parseData` first copies the paper's metadata into that state. It then walks each
 * `paper_data` group and its `pdata` array, turning every entry into a `Question` through
 * `parseItem`. Type-5 questions also get their `sonitem` entries parsed the same way and attached
 * as children. Subclasses supply the request parameters, and calling `setSkipUserAnswers` before
 * the response is parsed makes `parseItem` ignore stored answers.
 */
package com.belrefen.tiku.exam;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

/**
 * 获取试卷，params参数不同，返回一致
 *
 */
public abstract class AbstractPaperRequest extends ApiResponse {

    /**
     * Stays null until a response with a `paper_data` array is parsed. It holds top-level
     * questions only, in response order; children of type-5 questions hang off their parents
     * instead.
     */
    public List<Question> items;

    /**
     * Read by `parseItem` for every question; `setSkipUserAnswers` only sets it and nothing here
     * clears it.
     */
    private boolean skipUserAnswers = false;

    public AbstractPaperRequest(RequestContext context, short requestID) {
        super(context, requestID);
    }

    /**
     * Makes parseItem ignore any "userAnswer" the server sends, so questions start unanswered and
     * are not flagged previously answered.
     */
    protected void setSkipUserAnswers() {
        skipUserAnswers = true;
    }

    @Override
    protected void parseData(String jsonString) throws Exception {
        JSONObject root = new JSONObject(jsonString);
        JSONObject paper = root.optJSONObject("paper");
        // Without a `paper` object, neither `ExamState` nor `items` is touched.
        if (paper == null) {
            return;
        }
        // The metadata is written before `paper_data` is checked, so a paper without questions
        // still updates `ExamState`; missing keys become 0 or "" through `optInt` and `optString`.
        ExamState.getMain().paperDataId = paper.optInt("pdid");
        ExamState.getMain().paperId = paper.optInt("paper_id");
        ExamState.getMain().paperType = paper.optString("type");
        ExamState.getMain().itemCount = paper.optInt("itemcount");
        ExamState.getMain().subjectId = paper.optString("subject_id");
        ExamState.getMain().paperTitle = paper.optString("title");
        ExamState.getMain().runtime = paper.optInt("runtime");

        JSONArray data = paper.optJSONArray("paper_data");
        if (data == null) {
            return;
        }

        // A fresh list on each parse, so questions from an earlier response are not kept.
        items = new ArrayList<>();
        final int len = data.length();
        JSONObject obj0, obj1;
        JSONArray pdata;
        Question question;
        for (int i = 0; i < len; i++) {
            obj0 = data.optJSONObject(i);
            // Groups that are not objects, or that lack a `pdata` array, are skipped instead of
            // failing the parse.
            if (obj0 == null)
                continue;
            pdata = obj0.optJSONArray("pdata");
            if (pdata == null)
                continue;

            for (int j = 0, size = pdata.length(); j < size; j++) {
                // `getJSONObject` throws if an entry is not an object, which aborts the whole
                // parse through the declared exception.
                obj1 = pdata.getJSONObject(j);

                question = parseItem(obj1);
                // `parseItem` returns null for types that `InfoCache` rejects, so such a question
                // and all its children are dropped.
                if (question == null) {
                    continue;
                }

                if (question.getType() == 5) {
                    JSONArray subs = obj1.optJSONArray("sonitem");
                    if (subs != null && subs.length() > 0) {
                        final int subLen = subs.length();
                        Question sonQuestion;
                        for (int k = 0; k < subLen; k++) {
                            sonQuestion = parseItem(subs.getJSONObject(k));
                            if (sonQuestion == null) {
                                continue;
                            }
                            // Each child takes its parent's knowledge points, replacing whatever
                            // `parseItem` read for the child.
                            sonQuestion.setKnowledgePoints(question.getKnowledgePoints());
                            question.addChild(sonQuestion);
                        }
                    }
                }
                // The index is taken before the add, so indexes run 0, 1, 2... across all groups;
                // for example, two groups of three give indexes 0 to 5, and children get none
                // here.
                question.setIndex(items.size());
                items.add(question);
            }
        }
    }

    /**
     * Builds one `Question` from an item object, or returns null when its type is not accepted by
     * `InfoCache`.
     */
    private Question parseItem(JSONObject obj) {
        final int type = obj.optInt("type");
        if (!InfoCache.isValidType(type)) {
            return null;
        }
        Question that = new Question();
        if (!skipUserAnswers) {
            String tmpAnswer = obj.optString("userAnswer");
            if (!TextUtils.isEmpty(tmpAnswer)) {
                // An answer is stored only when `userAnswer` is non-empty, because `optString`
                // yields "" when the key is missing.
                that.setChosenAnswer(tmpAnswer);
                // A returned user answer also sets the previously-answered flag.
                // OneByOneSubmitRequest relies on that flag to skip such items.
                that.setPreviouslyAnswered(true);
            }
        }
        String correctAnswer = obj.optString("yanswer");
        // The literal text "null" counts as missing too, so `yanswer` "null" with `answer` "B"
        // gives a correct answer of "B".
        if (TextUtils.isEmpty(correctAnswer) || "null".equals(correctAnswer)) {
            correctAnswer = obj.optString("answer");
        }
        that.setQuestionId(obj.optInt("ExamID"));
        that.setCorrectAnswer(correctAnswer);
        that.setJudgement(obj.optInt("istrue"));
        that.setType(type);
        that.setOptionCount(obj.optInt("partnum"));
        // Favorite is true only for the value 2; 1, 0 or a missing key give false.
        that.setFavorite(obj.optInt("favorite") == 2);
        that.setNoteCount(obj.optInt("notenum"));

        JSONArray knowledgeTags = obj.optJSONArray("knowledge_point_tag");
        that.parseKnowledgePoints(knowledgeTags);
        return that;
    }

}
