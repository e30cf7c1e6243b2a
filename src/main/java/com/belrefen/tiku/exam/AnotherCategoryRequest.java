/*
 * Fetches the path categories for one category id and type within the current project and subject,
 * and builds a two-level `PathNode` tree. `onText` stores the status and message. For each `data`
 * entry it then builds a node, attaches that entry's `childlist` entries as children, and adds the
 * top-level counts into `totalNum` and `doneNum`. The constructor's type is stamped on every node.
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
import com.belrefen.tiku.model.PathNode;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 获取相关路径
 *
 */
public class AnotherCategoryRequest extends RequestThread {

    /**
     * Null when the response has no `data` array or an empty one.
     */
    public List<PathNode> categories;
    public int status = 0;
    public String responseMessage = null;
    /**
     * `totalNum` and `doneNum` are sums over top-level nodes only; `onText` adds to them without
     * resetting them first.
     */
    public int totalNum = 0;
    public int doneNum = 0;

    private int categoryId;
    private String type;
    private static final String apiName = "getAnotherCate";

    public AnotherCategoryRequest(RequestContext context, short requestID,
                                  int icid, String type) {
        super(context, requestID);
        categoryId = icid;
        this.type = type;
        url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance()
                .getProjectId());
        params.put("subject_id", UserInfo.getInstance()
                .getSubjectId());
        // The id is sent as a decimal string.
        params.put("icid", categoryId + "");
        params.put("type", type);
        UrlConfig.putCommonParams(params, apiName);
        return params;
    }

    @Override
    protected void onText(String jsonString) throws Exception {
        final JSONObject jObject = new JSONObject(jsonString);
        // Status and message are set even when `data` turns out to be missing or empty.
        status = jObject.optInt("status");
        responseMessage = jObject.optString("ret");

        final JSONArray jArray = jObject.optJSONArray("data");
        // A missing `data` array is treated as length 0, so the method returns with `categories`
        // still null.
        final int len = jArray == null ? 0 : jArray.length();
        if (len <= 0) {
            return;
        }
        categories = new ArrayList<>();
        PathNode node;
        JSONObject info;
        JSONArray jInfos;

        PathNode subNode;
        for (int i = 0; i < len; i++) {

            // Top-level entries use `getJSONObject`, which throws on a non-object, while child
            // entries use `optJSONObject` and are dropped through `parseCategory`'s null check.
            info = jArray.getJSONObject(i);
            node = parseCategory(info);
            if (node == null) {
                continue;
            }

            // For example, two top nodes with `num` 10 and 5 and `alread_do_num` 3 and 0 give
            // `totalNum` 15 and `doneNum` 3; children's counts are not added.
            totalNum += node.getTotal();
            doneNum += node.getDone();

            jInfos = info.optJSONArray("childlist");
            if (jInfos != null) {
                for (int j = 0, size = jInfos.length(); j < size; j++) {
                    subNode = parseCategory(jInfos.optJSONObject(j));
                    if (subNode == null) {
                        continue;
                    }
                    // Children are marked expanded, while every top-level node is set collapsed
                    // below.
                    subNode.setExpanded(true);
                    node.addChild(subNode);
                }
            }
            node.setExpanded(false);

            categories.add(node);
        }
    }

    /**
     * Returns null for a null input; otherwise missing fields become 0 or "".
     */
    private PathNode parseCategory(JSONObject info) {
        if (info == null) {
            return null;
        }
        PathNode node = new PathNode();
        node.setIcid(info.optInt("icid"));
        node.setId(info.optInt("id"));
        node.setTotal(info.optInt("num"));
        node.setTitle(info.optString("title"));
        node.setDoneRate(info.optInt("alread_do_rate"));
        node.setDone(info.optInt("alread_do_num"));
        node.setType(type);

        return node;
    }

}
