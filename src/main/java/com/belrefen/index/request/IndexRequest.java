/*
 * Builds and parses one call to the other-API endpoint. It fetches either a page of the news list,
 * when built with a page, or one news item, when built with an id. The id field picks the branch
 * in both buildParams and onText, so the two must stay in step. onText always stores status and
 * message. It fills items or item only when status is 100, so on any other status the data getters
 * return null.
 */
package com.belrefen.index.request;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.index.data.ZixunItem;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 资讯: one page of the news list (listNews), or one news item by id (getNews).
 */
public class IndexRequest extends RequestThread {

	private static final String LIST_METHOD = "listNews";
	private static final String DETAIL_METHOD = "getNews";

	/**
	 * Sent only while id is null.
	 */
	private int page;
	/** null for the list */
	private String id;
	private int status;
	private String ret;
	private List<ZixunItem> items;
	private ZixunItem item;

	/**
	 * news list, page from 1
	 */
	public IndexRequest(RequestContext context, short resultCode, int page) {
		super(context, resultCode);
		this.page = page;
		url = UrlConfig.otherUrl;
	}

	/**
	 * one news item
	 */
	public IndexRequest(RequestContext context, short resultCode, String id) {
		super(context, resultCode);
		this.id = id;
		url = UrlConfig.otherUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		if (id == null) {
			// A null id selects the list call, and the page goes out as a decimal string: page 2
			// becomes "2".
			params.put("page", "" + page);
			UrlConfig.putCommonParams(params, LIST_METHOD);
		} else {
			params.put("news_id", id);
			UrlConfig.putCommonParams(params, DETAIL_METHOD);
		}
		return params;
	}

	@Override
	protected void onText(String source) throws Exception {
		JSONObject json = new JSONObject(source);
		status = json.optInt("status");
		ret = json.optString("ret");
		// Only status 100 reads data. The list branch needs a JSON array and the detail branch a
		// JSON object, and getJSONArray or getJSONObject throws if data is missing or of the other
		// type.
		if (status == 100) {
			if (id == null) {
				JSONArray array = json.getJSONArray("data");
				items = new ArrayList<ZixunItem>();
				for (int i = 0; i < array.length(); i++) {
					items.add(parseItem(array.getJSONObject(i)));
				}
			} else {
				item = parseItem(json.getJSONObject("data"));
			}
		}
	}

	private static ZixunItem parseItem(JSONObject o) {
		ZixunItem item = new ZixunItem();
		item.setId(o.optString("id"));
		item.setTitle(o.optString("title"));
		item.setSummary(o.optString("summary"));
		item.setUrl(o.optString("url"));
		item.setContent(o.optString("content"));
		item.setCoverUrl(o.optString("pic"));
		return item;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return ret;
	}

	public List<ZixunItem> getItems() {
		return items;
	}

	/**
	 * the detail, or null when the request failed
	 */
	public ZixunItem getItem() {
		return item;
	}
}
