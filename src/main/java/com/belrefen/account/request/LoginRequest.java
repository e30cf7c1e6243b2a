/*
 * Logs in with an account and password, sending device details, and on status 100 builds a
 * UserInfo from data.userInfo in the reply. The caller reads status, ret and the parsed user after
 * the request completes.
 */
package com.belrefen.account.request;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class LoginRequest extends RequestThread {

	private static final String ACTION_NAME =
			"login";
	private String account;
	private String password;
	private String deviceTokens;
	private String deviceCode;
	private UserInfo userInfo;
	
	private int status;
	private String ret;
	
	public LoginRequest(String account,
			String password,String deviceCode, String deviceTokens, RequestContext reqContext,
			short reqAction) {
		super(reqContext, reqAction);
		this.account = account;
		this.password = password;
		this.deviceTokens = deviceTokens;
		this.deviceCode = deviceCode;
	}
	
	
	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		ArrayMap<String, String> v = new ArrayMap<String, String>();
		v.put("account", account);
		v.put("password", password);
		v.put(UrlConfig.SOURCE, "34");
		v.put("device_type", "1");
		v.put("device_tokens", deviceTokens);
		v.put("device_code",deviceCode);
		v.put("device_info", Build.MODEL);
		// The student id "0" and empty session id are set by hand, and the token is signed with
		// these same two values and the action name, instead of calling putCommonParams.
		v.put(UrlConfig.STUDENT_ID, "0");
		v.put(UrlConfig.SESSION_ID, "");
		v.put(UrlConfig.ACT, ACTION_NAME);
		v.put(UrlConfig.TOKEN, UrlConfig.createSign("0", "", ACTION_NAME));
		return v;
	}

	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		status = jsonObject.getInt("status");
		ret = jsonObject.getString("ret");
		// Only status 100 parses the user. For any other status getUserInfo stays null, and a 100
		// reply without data.userInfo throws JSONException.
		if(status == 100){
			JSONObject jsonData = jsonObject.getJSONObject("data");
			jsonObject = jsonData.getJSONObject("userInfo");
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
