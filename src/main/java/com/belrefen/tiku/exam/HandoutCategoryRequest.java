/*
 * Fetches the handouts for one category id and turns each entry into a `PathNode` with its icid,
 * title and the file info of the first handout only. `statusTypes` supplies this request's own
 * table of which server status codes count as success or as server error. `parseData` expects a
 * JSON array.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.util.http.RequestContext;

/**
 * 根据目录id获取相关的讲义
 *
 */
public class HandoutCategoryRequest extends ApiResponse {

    /**
     * An empty response array gives an empty list here rather than null.
     */
    public List<PathNode> handouts;
    private static final String apiName = "getItemCategoryHandout";

    private int categoryId;

    public HandoutCategoryRequest(RequestContext context, short requestID,
                                  int cateId) {
        super(context, requestID);
        categoryId = cateId;
        url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        // Only the category id and the common parameters are sent, with no project or subject.
        params.put("icid", categoryId + "");
        UrlConfig.putCommonParams(params, apiName);
        return params;
    }

    // 状态码对应的处理方式
    @Override
    protected SparseIntArray statusTypes() {
        // Codes 100, 101, 200 and 3500 are treated as success, and 104, 105 and 999 as server
        // error.
        SparseIntArray array = new SparseIntArray();
        array.put(100, TYPE_SUCCESS);
        array.put(101, TYPE_SUCCESS);
        array.put(200, TYPE_SUCCESS);
        array.put(3500, TYPE_SUCCESS);
        array.put(104, TYPE_SERVER_ERROR);
        array.put(105, TYPE_SERVER_ERROR);
        array.put(999, TYPE_SERVER_ERROR);
        return array;
    }

    @Override
    protected void parseData(String jsonString) throws Exception {

        JSONArray jArray = new JSONArray(jsonString);
        if (jArray == null) {
            return;
        }
        // The list is created before the loop, so every parsed response yields a list, possibly
        // empty.
        handouts = new ArrayList<>();
        PathNode node;
        for (int i = 0, len = jArray.length(); i < len; i++) {
            // `optJSONObject` gives null for a non-object entry; `parseHandout` then returns null
            // and the entry is dropped.
            node = parseHandout(jArray.optJSONObject(i));
            if (node != null) {
                handouts.add(node);
            }
        }
    }

    private PathNode parseHandout(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        PathNode node = new PathNode();
        node.setIcid(obj.optInt("icid"));
        node.setTitle(obj.optString("title"));
        JSONArray infos = obj.optJSONArray("handout");
        // A node without a `handout` array is still returned, just with no info set.
        if (infos == null || infos.length() <= 0) {
            return node;
        }
        // Only the first handout is used; any further entries are ignored.
        JSONObject info = infos.optJSONObject(0);
        if (info != null) {
            PathNode.PathInfo pathInfo = new PathNode.PathInfo();
            pathInfo.setSize(info.optLong("sizes"));
            pathInfo.setTitle(info.optString("title"));
            pathInfo.setUrl(info.optString("url"));
            node.setInfo(pathInfo);
        }

        return node;
    }

}
