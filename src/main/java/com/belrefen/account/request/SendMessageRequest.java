/*
 * Requests an SMS for a phone number with a numeric tag. On status 100 it keeps the sessionId
 * returned in data, which the caller reads after completion.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class SendMessageRequest extends RequestThread {

	private static final String ACTION_NAME =
			"sendMessage";
	private String phone;
	private int tag;
	
	private int status;
	private String ret;
	private String sessionId;
	
	public SendMessageRequest(String phone, int tag, RequestContext reqContext,
			short reqAction) {
		super(reqContext, reqAction);
		this.phone = phone;
		this.tag = tag;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	
	public int getStatus() {
		return status;
	}

	public String getRet() {
		return ret;
	}
	
	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		ArrayMap<String, String> v = new ArrayMap<String, String>();
		// tag is sent as its decimal string; for example, 3 becomes "3".
		v.put("tag", tag + "");
		v.put("phone", phone);
		UrlConfig.putCommonParams(v, ACTION_NAME);
		return v;
	}

	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonOb = new JSONObject(json);
		status = jsonOb.getInt("status");
		ret = jsonOb.getString("ret");
		// sessionId is read only on status 100, so it stays null for any other status. A
		// status-100 reply without data.sessionId throws JSONException.
		if(status == 100){
			JSONObject jsonData = jsonOb.getJSONObject("data");
			sessionId = jsonData.getString("sessionId");
		}
	}
}
