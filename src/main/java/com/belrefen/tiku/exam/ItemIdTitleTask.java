/*
 * Fetches question ids and titles for one icid. The parameter map is filled once in the
 * constructor; buildParams sets the URL and returns that map. parseData drops the map, keeps the
 * raw text in response and fills items through the static parseItems. getItems returns null until
 * parseData receives non-empty text.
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
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

public class ItemIdTitleTask extends ApiResponse {
	
	private static final String GET_ITEM_IDS_ACTION = "getItemIdsAndTitleByIcid";

	private Map<String, String> requestParams = new ArrayMap<String, String>();
	/** json数据 */
	public String response;
	private List<Question> items;
	
	public ItemIdTitleTask(RequestContext requestContext, short taskNo, int icid) {
		super(requestContext, taskNo);
		requestParams.put("icid", String.valueOf(icid));
		requestParams.put("project_id", UserInfo.getInstance().getProjectId());
		requestParams.put("subject_id", UserInfo.getInstance().getSubjectId());
		UrlConfig.putCommonParams(requestParams, GET_ITEM_IDS_ACTION);
	}

	@Override
	protected Map<String, String> buildParams() {
		url=UrlConfig.rootUrl;
		return requestParams;
	}

	@Override
	protected void parseData(String t) throws Exception {
		// The map is cleared once a reply arrives, so a later buildParams call returns null
		// instead of the original parameters.
		requestParams = null;
		if (CommonUtil.isNullOrEmpty(t)) {
			return;
		}
		response = t;
		// items is created before parsing, so it is empty rather than null when the text holds no
		// "item" array.
		items = new ArrayList<Question>();
		parseItems(items,t);
	}

	public List<Question> getItems() {
		return items;
	}
	
	/**
	 * 试题列表
	 */
	public static void parseItems(List<Question> questions,String content){
		try {
			JSONObject o = new JSONObject(content);
			JSONArray a = o.optJSONArray("item");
			if(a!=null && a.length()>0){
				Question q;
				for(int i = 0,l=a.length();i<l;i++){
					q = new Question();
					// A non-object element makes o null. The exception that follows is caught
					// below, so questions keeps the entries added before that element and ends
					// there.
					o = a.optJSONObject(i);
					// "title" is stored as the material and "pid" as the parent id.
					q.setMaterial(o.optString("title"));
					q.setType(o.optInt("type"));
					q.setParentId(o.optInt("pid"));
					q.setQuestionId(o.optInt("item_id"));
					questions.add(q);
				}
			}
		} catch (Exception e) {
			// malformed content is ignored
		}
	}

}
