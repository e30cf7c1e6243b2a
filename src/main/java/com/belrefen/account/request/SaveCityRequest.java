/*
 * Saves the user's city through the saveUserInfo action, tagged with the current project id, then
 * keeps the reply's status and ret.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class SaveCityRequest extends RequestThread {

	private String city;
	/**
	 * Unlike the other requests here, status is kept as a String, read with getString.
	 */
	private String status;
	private String ret;
	public SaveCityRequest(String city, RequestContext reqContext,
			short reqAction) {
		super(reqContext, reqAction);
		this.city = city;
	}
	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("city", city);
        // The project id is read from the shared UserInfo when the request is built.
        params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		UrlConfig.putCommonParams(params, "saveUserInfo");
		return params;
	}
	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonOb = new JSONObject(json);
		// A missing status or ret throws JSONException.
		status = jsonOb.getString("status");
		ret = jsonOb.getString("ret");
	}
	public String getRet() {
		return ret;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
