/*
 * Registers a user with phone, SMS code, username, password and the SMS session id. On status 100
 * it parses the new user from data.userInfo, along with a gift flag and gift URL that the caller
 * reads from public fields.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class RegisterRequest extends RequestThread {

	private static final String ACTION_NAME =
			"register";
	/**
	 * phone number
	 */
	private String phone;
	private String code;
	private UserInfo userInfo;
	
	private int status;
	private String ret;
	private String username;
	private String password;
	private String sessionId;
	/**
	 * Set only on a status-100 reply. It stays false, and giftUrl stays null, otherwise.
	 */
	public boolean registeredGift;
	public String giftUrl;

	public RegisterRequest(String phone, String code, String username, String password, String sessionId,
						   RequestContext reqContext, short reqAction) {
		super(reqContext, reqAction);
		this.phone = phone;
		this.code = code;
		this.username = username;
		this.password = password;
		this.sessionId = sessionId;
	}
	
	
	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		ArrayMap<String, String> v = new ArrayMap<String, String>();
		v.put("phone", phone);
		v.put("code", code);
		v.put("username", username);
		v.put("password", password);
		// putCommonParams below overwrites session_id with the user's own ("" before login), so the
		// code's sessionId reaches the server as app_session_id.
		v.put("session_id", sessionId);
		// The same SMS session id goes into both keys before the common parameters are added.
		v.put("app_session_id", sessionId);
		UrlConfig.putCommonParams(v, ACTION_NAME);
		return v;
	}

	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		status = jsonObject.getInt("status");
		ret = jsonObject.getString("ret");
		if(status == 100){
			JSONObject jsonData = jsonObject.getJSONObject("data");
			jsonObject = jsonData.getJSONObject("userInfo");
			// True only when registeredGift is exactly 1. A missing key gives 0, and therefore
			// false.
			registeredGift = jsonObject.optInt("registeredGift") == 1;
			giftUrl = jsonObject.optString("giftUrl");
			// The gift keys and the user fields are read from the same userInfo object.
			userInfo = new UserInfo(jsonObject);
		}
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}


	public int getStatus() {
		return status;
	}


	public String getRet() {
		return ret;
	}
}
