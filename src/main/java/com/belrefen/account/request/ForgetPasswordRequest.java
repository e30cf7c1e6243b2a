/*
 * Sends the password-reset action to the members URL with the phone, the verification code, the
 * new password, the app session id and device details, then reads status and ret from the reply.
 * The context is reduced to the application context at construction and dropped in onFinish.
 */
package com.belrefen.account.request;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;
import com.umeng.message.UmengRegistrar;

import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswordRequest extends RequestThread {
	
	private static final String ACTION_NAME = "forgetPassword";
	private String phone;
	private String code;
	private String newPassword;
	private String appSessionId;
	private Context context;
	
	private int status;
	private String ret;
	
	public ForgetPasswordRequest(Context ctx,
			String phone, String code, String newPassword, String appSessionId, RequestContext reqContext,
			short reqAction) {
		super(reqContext, reqAction);
		this.phone = phone;
		this.code = code;
		this.newPassword = newPassword;
		this.appSessionId = appSessionId;
		// The application context is kept instead of the caller's context, so a finished Activity
		// is not held by the request.
		this.context = ctx.getApplicationContext();
	}
	
	
	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		ArrayMap<String, String> v = new ArrayMap<String, String>();
		v.put("phone", phone);
		v.put("code", code);
		v.put("new_password", newPassword);
		v.put("app_session_id", appSessionId);
		v.put("device_type", "1");
		// buildParams reads context here and below, so it must run before onFinish clears it.
		v.put("device_code", CommonUtil.getDeviceId(context));
		v.put("device_info", Build.MODEL);
		v.put("device_address", "");
		v.put("device_tokens", UmengRegistrar.getRegistrationId(context));
		UrlConfig.putCommonParams(v, ACTION_NAME);
		return v;
	}

	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		// getInt and getString throw JSONException when a key is missing; until onText succeeds,
		// status stays 0 and ret null.
		status = jsonObject.getInt("status");
		ret = jsonObject.getString("ret");
	}

	@Override
	protected void onFinish() {
		context = null;
	}

	public int getStatus() {
		return status;
	}

	public String getRet() {
		return ret;
	}
}
