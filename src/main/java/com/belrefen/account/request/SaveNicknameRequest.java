/*
 * Saves a new nickname through the same saveUserInfo action used by SaveCityRequest, sending the
 * current project id, and exposes status and ret as public fields.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class SaveNicknameRequest extends RequestThread {

	public String nickname;
	public SaveNicknameRequest(String nickname, RequestContext reqContext,
			short reqAction) {
		super(reqContext, reqAction);
		this.nickname = nickname;
	}
	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("nickname", nickname);
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		UrlConfig.putCommonParams(params, "saveUserInfo");
		return params;
	}
	
	/**
	 * Both fields keep their defaults (0 and null) until onText succeeds. A missing key throws
	 * instead of assigning them.
	 */
	public int status;
	public String ret;
	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonOb = new JSONObject(json);
		status = jsonOb.getInt("status");
		ret = jsonOb.getString("ret");
	}

}
