/*
 * Saves study preferences, meaning city, work status and time type, through the saveUserInfo
 * action with the current project id, and exposes the reply's status and ret as public fields.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class SaveStudyInfoRequest extends RequestThread {

	private static final String ACTION_NAME =
			"saveUserInfo";
	private int workStatus;
	private int timeType;
	private String city;

	public int status;
	public String ret;

	public SaveStudyInfoRequest(RequestContext reqContext,
			short reqAction, int workStatus, int timeType, String city) {
		super(reqContext, reqAction);
		this.workStatus = workStatus;
		this.timeType = timeType;
		this.city = city;
		// The URL is set at construction here, while the other requests in this package set it in
		// buildParams.
		url = UrlConfig.membersUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("city", city);
		// Integers are sent as decimal strings; for example, workStatus 2 becomes "2".
		params.put("workstatus", workStatus + "");
		params.put("time_type", timeType + "");
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		UrlConfig.putCommonParams(params, ACTION_NAME);
		return params;
	}

	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonOb = new JSONObject(json);
		// A missing status or ret throws JSONException and leaves the public fields at their
		// defaults.
		status = jsonOb.getInt("status");
		ret = jsonOb.getString("ret");
	}
}
