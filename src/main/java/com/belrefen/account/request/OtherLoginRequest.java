/*
 * Logs in through a third-party account by open id, nickname and avatar. The whole parameter map
 * is built once in the constructor and replayed by buildParams, and on status 100 a UserInfo is
 * parsed from data.userInfo.
 */
package com.belrefen.account.request;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class OtherLoginRequest extends RequestThread {

	private static final String ACTION_NAME =
			"otherLogin";

	private Map<String, String> params;
	private int status;
	private String ret;
	private UserInfo userInfo;
	
	/**
	 * context is used only inside this constructor and is not stored.
	 */
	public OtherLoginRequest(int platfrom, Context context, String openId,
			String otherNickName, String otherImg, RequestContext reqContext,
			short reqAction) {
		super(reqContext, reqAction);
		params = new ArrayMap<String, String>();
		params.put("open_id", openId);
		// Only platfrom values 1, 2 and 3 are sent. Any other value leaves the key out of the
		// request.
		if(platfrom == 1){
			params.put("platfrom", "1");
		}else if(platfrom == 2){
			params.put("platfrom", "2");
		}else if(platfrom == 3){
			params.put("platfrom", "3");
		}
		
		params.put("other_nickname", otherNickName);
		params.put("other_img", otherImg);
		params.put("device_type", "1");
		params.put("device_code",CommonUtil.getDeviceId(
				context));
		params.put("device_info", Build.MODEL);
		params.put("device_address", "");
		// The map is filled here rather than in buildParams, so every value, including those from
		// putCommonParams, is fixed at construction time.
		UrlConfig.putCommonParams(params, ACTION_NAME);
		
		url = UrlConfig.membersUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		return params;
	}

	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		status = jsonObject.getInt("status");
		ret = jsonObject.getString("ret");
		// A status other than 100 leaves userInfo null. A status-100 reply without data.userInfo
		// throws JSONException.
		if(status == 100){
			JSONObject jsonData = jsonObject.getJSONObject("data");
			jsonObject = jsonData.getJSONObject("userInfo");
			userInfo = new UserInfo(jsonObject);
		}
	}

	public String getRet() {
		return ret;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status){
		this.status = status;
	}
	
	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
