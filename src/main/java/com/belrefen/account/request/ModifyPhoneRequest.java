/*
 * Binds or changes the user's phone by sending the new number, the SMS code and its app session id
 * with the current member id, then keeps status and ret from the reply.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改手机(绑定手机) 
 */
public class ModifyPhoneRequest extends RequestThread{
	private static final String ACTION_NAME =
			"modifyPhone";
	private String newPhone;

	private String code;

	private String appSessionId;
	
	private int status;
	private String ret;
	/**
	 * 修改手机，（绑定手机）
	 * @param newPhone 手机号
	 * @param code 验证码
	 * @param appSessionId 验证码返回
	 * @param reqContext 请求上下文
	 * @param reqAction 请求标识
	 */
	public ModifyPhoneRequest(String newPhone, String code, String appSessionId,
			RequestContext reqContext, short reqAction) {
		super(reqContext, reqAction);
		this.code = code;
		this.newPhone = newPhone;
		this.appSessionId = appSessionId;
	}
	
	
	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		Map<String, String> v = new ArrayMap<String, String>();
		v.put("new_phone", newPhone);
		v.put("code", code);
		// The password is always sent empty, while is_password is always "1".
		v.put("password", "");
		v.put("app_session_id", appSessionId);
		// The member id comes from the shared UserInfo at build time, not at construction, so a
		// login in between is picked up.
		v.put("members_id", "" + UserInfo.getInstance().getMemberId());
		v.put("is_password", "1");
		UrlConfig.putCommonParams(v, ACTION_NAME);
		return v;
	}

	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);

		// Missing keys give status 0 and ret "" instead of an exception.
		status = jsonObject.optInt("status");
		ret = jsonObject.optString("ret");
	}

	
	public String getRet() {
		return ret;
	}


	public int getStatus() {
		return status;
	}
}
