/*
 * Fetches knowledge nodes for one icid_module. The parameter map is filled once in the
 * constructor, and buildParams sets the URL and returns that map. parseData clears the map and
 * wraps each element of the reply array in a KnowledgeNode, which getItems returns.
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
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.KnowledgeNode;
import com.belrefen.util.http.RequestContext;

public class OnlyItemListTask extends ApiResponse {
	
	private static final String ONLY_ITEM_LIST_ACTION = "onlyItemList";

	private Map<String, String> requestParams = new ArrayMap<String, String>();
	
	private List<KnowledgeNode> items;
	
	public OnlyItemListTask(RequestContext requestContext, short taskNo, int icidModule) {
		super(requestContext, taskNo);
		requestParams.put("icid_module", String.valueOf(icidModule));
		requestParams.put("project_id", UserInfo.getInstance().getProjectId());
		requestParams.put("subject_id", UserInfo.getInstance().getSubjectId());
		UrlConfig.putCommonParams(requestParams, ONLY_ITEM_LIST_ACTION);
	}

	@Override
	protected Map<String, String> buildParams() {
		url=UrlConfig.rootUrl;
		return requestParams;
	}

	@Override
	protected void parseData(String t) throws Exception {
		// The map is cleared before parsing, so it is gone even if parsing below throws, and a
		// later buildParams call returns null.
		requestParams = null;
		KnowledgeNode k;
		// The content must be a JSON array. An empty array leaves items null, so getItems returns
		// null.
		JSONArray arr = new JSONArray(t);
		if(arr.length()>0){
			items = new ArrayList<KnowledgeNode>();
			for(int i=0;i<arr.length();i++){
				// getJSONObject throws for an element that is not an object, leaving items holding
				// only the earlier nodes.
				JSONObject o = arr.getJSONObject(i);
				k = new KnowledgeNode(o);
				items.add(k);
			}
		}
	}

	public List<KnowledgeNode> getItems() {
		return items;
	}

}
