/*
 * Fetches the user's catalog tree for the current project and subject, where type chooses which
 * count fills each node's marked count. On status 100, each list_data entry becomes a CatalogNode
 * built recursively from its childlist, and the roots go into items in response order.
 * errorMessage is set from ret after every parse, whatever the status. type is public and is read
 * both when parameters are built and when the response is parsed.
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
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

public class MyItemListRequest extends RequestThread {

    public String errorMessage;
    public List<CatalogNode> items;
    public int type;

    public MyItemListRequest(RequestContext context, short actionId, int type) {
        super(context, actionId);
        this.type = type;
        this.url = UrlConfig.rootUrl;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("project_id", UserInfo.getInstance().getProjectId());
        params.put("subject_id", UserInfo.getInstance().getSubjectId());
        params.put("type", "" + type);
        UrlConfig.putCommonParams(params, "myItemList");
        return params;
    }

    @Override
    protected void onText(String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (100 == jsonObject.optInt("status")) {
            // items is non-null after any status 100 reply, and empty when list_data is missing or
            // empty. Other statuses leave it null.
            items = new ArrayList<>();
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray jsonArray = data.optJSONArray("list_data");
            if (jsonArray != null && jsonArray.length() > 0) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    CatalogNode item = parseItem(jsonArray.getJSONObject(i));
                    items.add(item);
                }
            }
        }
        // Read on every reply, so on success errorMessage holds whatever ret text the server sent,
        // or an empty string.
        errorMessage = jsonObject.optString("ret");
    }

    /**
     * Builds a node and, recursively, its childlist.
     */
    private CatalogNode parseItem(JSONObject jsonObject) {
        CatalogNode catalogNode = new CatalogNode();
        catalogNode.setNodeId(jsonObject.optInt("id"));
        catalogNode.setIcid(jsonObject.optInt("icid"));
        catalogNode.setName(jsonObject.optString("title"));
        catalogNode.setLevel(jsonObject.optInt("level"));
        catalogNode.setParentId(jsonObject.optInt("pid"));
        // num becomes the node's item count, and a missing value gives 0.
        catalogNode.setItemCount(jsonObject.optInt("num"));
        // Marked count comes from fanum for type 3 and from wrnum for type 2. For any other type
        // it is left unset.
        if (type == 3) {
            catalogNode.setMarkedCount(jsonObject.optInt("fanum"));
        } else if (type == 2) {
            catalogNode.setMarkedCount(jsonObject.optInt("wrnum"));
        }
        JSONArray childArray = jsonObject.optJSONArray("childlist");
        if (null != childArray) {
            if (childArray.length() > 0) {
                CatalogNode item;
                int len = childArray.length();
                for (int i = 0; i < len; i++) {
                    // Recurses through the same method, so the depth of the tree follows the
                    // response.
                    item = parseItem(childArray.optJSONObject(i));
                    // A node is marked expanded only when it has at least one child; leaves are
                    // not touched here.
                    catalogNode.setExpanded(true);
                    catalogNode.addChild(item);
                }
            }
        }
        return catalogNode;
    }
}
