/*
 * Loads one question by item id and parses it into a one-element list, with sub-questions attached
 * for type 5. onText reads status and ret. If "data" is present, it builds the parent with
 * parseItem and attaches each object in "sonitem" as a child. items stays null when "data" is
 * absent, so callers must check both status and null.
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

/**
 * 试题详情<br/>
 * include sub item
 */
public class ItemDetailsTask extends RequestThread {

    private static final int FAVORITE_FLAG        = 2;
    private static final String ONE_ITEM_DETAILS_ACTION = "getOneItemDetails";

    public List<Question>      items;
    private int                 itemId;
    public int                  status;
    public String               ret;

    public ItemDetailsTask(RequestContext requestContext, short taskNo, int itemId) {
        super(requestContext, taskNo);
        this.itemId = itemId;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("item_id", "" + itemId);
        UrlConfig.putCommonParams(params, ONE_ITEM_DETAILS_ACTION);
        return params;
    }

    @Override
    protected void onText(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        status = json.optInt("status");
        ret = json.optString("ret");
        // json is reused for the data object and later for each child, so after the loop it no
        // longer points at "data". The parent q is already built at that point, so nothing reads
        // it again.
        json = json.optJSONObject("data");
        if (json != null) {
            items = new ArrayList<Question>();
            Question q = parseItem(json);
            // type 5 carries sub items in "sonitem"
            if (q.getType() == 5) {
                JSONArray array = json.optJSONArray("sonitem");
                if (array != null && array.length() > 0) {
                    Question child;
                    for (int i = 0, l = array.length(); i < l; i++) {
                        json = array.optJSONObject(i);
                        // Entries in "sonitem" that are not objects are skipped without stopping
                        // the loop.
                        if (json != null) {
                            child = parseItem(json);
                            // Each child gets the parent's knowledge points after parseItem has
                            // already read the child's own knowledge_point_tag.
                            child.setKnowledgePoints(q.getKnowledgePoints());
                            q.addChild(child);
                        }
                    }
                }
            }
            // The list holds only the parent; children are reachable through it, not as separate
            // entries.
            items.add(q);
        }

    }

    private Question parseItem(JSONObject json) {
        Question q = new Question();
        q.setQuestionId(json.optInt("item_id"));
        q.setType(json.optInt("type"));
        q.setCorrectAnswer(json.optString("yanswer"));
        // Only an "isfavorite" value of exactly FAVORITE_FLAG (2) sets favorite; 0, 1 or a missing
        // key give false.
        q.setFavorite(FAVORITE_FLAG == json.optInt("isfavorite"));
        q.setNoteCount(json.optInt("notenum"));
        q.parseKnowledgePoints(json.optJSONArray("knowledge_point_tag"));
        // Every question parsed here, parent or child, is marked.
        q.setMarked(true);
        return q;
    }
}
