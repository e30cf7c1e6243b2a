/*
 * Fetches how the current project's and subject's wrong questions are spread over the catalog
 * (`module_type` "wrong"). It builds a `CatalogNode` tree from nested `son_level` arrays. The
 * parameters are built in the constructor, the URL is set in `buildParams`, and `parseData` drops
 * the parameter map before parsing.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.http.RequestContext;

/**
 * 错题分布数据
 *
 */
public class WrongItemListRequest extends ApiResponse {
    /**
     * Top-level nodes only, with deeper levels attached through `setChildren`; null when the
     * response is empty.
     */
    public List<CatalogNode> wrongItems;

    /**
     * Set to null by `parseData`, so `buildParams` returns null if it is called after a response
     * was parsed.
     */
    private Map<String, String> params = new ArrayMap<>();
    private static final String apiName = "userItemList";

    public WrongItemListRequest(RequestContext context, short requestID) {
        super(context, requestID);
        params.put("module_type", "wrong");
        params.put("project_id", UserInfo.getInstance()
                .getProjectId());
        params.put("subject_id", UserInfo.getInstance()
                .getSubjectId());
        UrlConfig.putCommonParams(params, apiName);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = UrlConfig.rootUrl;
        return params;
    }

    @Override
    protected void parseData(String jsonString) throws Exception {
        // The map is dropped first, even when the response turns out to be empty.
        params = null;
        // An empty or null body returns before `new JSONArray`, which would throw on an empty
        // string.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        final JSONArray jArray = new JSONArray(jsonString);
        if (jArray == null || jArray.length() <= 0) {
            return;
        }
        wrongItems = new ArrayList<>();
        JSONObject obj;
        for (int i = 0; i < jArray.length(); i++) {
            // Top-level entries use `getJSONObject`, which throws for a non-object entry.
            obj = jArray.getJSONObject(i);
            if (obj != null)
                wrongItems.add(parseSection(obj));
        }
    }

    /**
     * Recursively maps `title`, `pid`, `item_num` and `knowledge_id`, with missing fields becoming
     * "" or 0, then descends into `son_level`.
     */
    private CatalogNode parseSection(JSONObject obj) {
        final CatalogNode node = new CatalogNode();
        node.setName(obj.optString("title"));
        node.setParentId(obj.optInt("pid"));
        node.setMarkedCount(obj.optInt("item_num"));
        node.setKnowledgeId(obj.optInt("knowledge_id"));

        JSONArray jArray = obj.optJSONArray("son_level");
        // For a leaf node `setChildren` is never called, so its children stay at the `CatalogNode`
        // default.
        if (jArray == null || jArray.length() <= 0) {
            return node;
        }
        final List<CatalogNode> subs = new ArrayList<>();
        JSONObject item;
        for (int i = 0; i < jArray.length(); i++) {
            // Nested entries use `optJSONObject`, so non-object children are skipped rather than
            // thrown on, unlike the top level.
            item = jArray.optJSONObject(i);
            if (item != null)
                subs.add(parseSection(item));
        }

        node.setChildren(subs);
        return node;
    }

}
