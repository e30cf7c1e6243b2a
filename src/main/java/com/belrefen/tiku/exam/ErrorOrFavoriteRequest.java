/*
 * Builds the request from the catalog node shared through ExamState plus the user's ids, then
 * turns each data entry into a Question through parseItem. Entries of type 5 carry a sonitem
 * array. Its entries are parsed the same way and attached as children, and each child inherits its
 * parent's knowledge points. items stays null when data is missing on status 100, and on any other
 * status.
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
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * Fetches the items under the chapter in ExamState's catalogNode. With status 100 they go into
 * items; otherwise the server message goes into retMessage.
 */
public class ErrorOrFavoriteRequest extends RequestThread {

    public String retMessage;
    public List<Question> items;
    private int type;
    private static final String API_NAME = "errorOrFavoriteList";

    public ErrorOrFavoriteRequest(RequestContext context, short actionId, int type) {
        super(context, actionId);
        this.type = type;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        // ExamState.getMain().catalogNode must be set by the time parameters are built. It is read
        // here and not in the constructor, so the node that is current at send time is used.
        CatalogNode node = ExamState.getMain().catalogNode;
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        // The node's icid is sent as icid and its marked count as num.
        params.put("icid", "" + node.getIcid());
        params.put("num", "" + node.getMarkedCount());
        // The type is sent as text exactly as it was passed to the constructor; this class does
        // not check its value.
        params.put("type", "" + type);
        UrlConfig.putCommonParams(params, API_NAME);
        return params;
    }

    @Override
    protected void onText(String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);

        int status = jsonObject.optInt("status");

        if (status == 100) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                // A new list is made on each successful parse, so an empty data array gives an
                // empty list and not null.
                items = new ArrayList<>();
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    Question question = parseItem(item);

                    // group
                    if (question.getType() == 5) {
                        JSONArray gArray = item.optJSONArray("sonitem");
                        if (gArray != null && gArray.length() > 0) {
                            int length2 = gArray.length();
                            for (int j = 0; j < length2; j++) {
                                Question q2 = parseItem(gArray.getJSONObject(j));
                                if (q2 != null) {
                                    // A child shows the same knowledge point list as its group.
                                    // Null results from parseItem are not added.
                                    q2.setKnowledgePoints(question.getKnowledgePoints());
                                    question.addChild(q2);
                                }
                            }
                        }
                    }
                    // Only top-level entries go into items. A group's children are reached through
                    // the group itself.
                    items.add(question);
                }
            }
        } else {
            retMessage = jsonObject.optString("ret");
        }
    }

    /**
     * Returns null only for a null object. Missing fields become 0 or an empty string. isfavorite
     * equal to 2 sets the favorite flag.
     */
    private Question parseItem(JSONObject item) {
        if (item == null) return null;

        Question q = new Question();
        q.setQuestionId(item.optInt("item_id"));
        q.setType(item.optInt("type"));
        q.setCorrectAnswer(item.optString("yanswer"));
        q.setFavorite(item.optInt("isfavorite") == 2);
        q.setNoteCount(item.optInt("notenum"));
        q.parseKnowledgePoints(item.optJSONArray("knowledge_point_tag"));
        return q;
    }
}
