/*
 * Fetches the app list for the current project. buildParams points the inherited url at
 * UrlConfig.otherUrl and adds parameters through putGuestParams with the getAppList action plus
 * the project id. parseData keeps the app-list value as a raw string.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;
import com.belrefen.a.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取app-list列表请求
 */
public class AppListRequest extends ApiResponse {
	private static final String APP_LIST_KEY = "getAppList";

	private String appList;

	public AppListRequest(RequestContext context, short task) {
		super(context, task);
	}

	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.otherUrl;

		Map<String, String> params = new ArrayMap<String, String>();
		UrlConfig.putGuestParams(params, APP_LIST_KEY);
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		// getString throws when app-list is missing, so the parse fails instead of storing an
		// empty value, and getAppList returns null until a parse succeeds.
		appList = json.getString("app-list");
	}

	public String getAppList() {
		return appList;
	}
}
