/*
 * Sends the old and new passwords with the current member id to the members URL under the
 * modifyPassword action, then keeps the reply's status and ret for the caller.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.Map;

import org.json.JSONObject;

public class ModifyPasswordRequest extends RequestThread {

	private static final String ACTION_NAME =
			"modifyPassword";
	private String oldPassword;
	private String newPassword;
	
	public ModifyPasswordRequest(String oldPassword, String newPassword,
			RequestContext reqContext, short reqAction) {
		super(reqContext, reqAction);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	private int status;
	
	
	public int getStatus() {
		return status;
	}


	private String ret;
	@Override
	protected void onText(String json) throws Exception {
		// optString and optInt do not throw on missing keys: ret becomes "" and status 0. A reply
		// that is not a JSON object still throws.
		JSONObject jsonOb = new JSONObject(json);
		ret = jsonOb.optString("ret");
		status = jsonOb.optInt("status");
	}


	
	public String getRet() {
		return ret;
	}
	

	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.membersUrl;
		ArrayMap<String, String> v = new ArrayMap<String, String>();
		v.put("old_password", oldPassword);
		v.put("new_password", newPassword);
		// Read from the shared UserInfo when the request is built. Concatenation gives a decimal
		// string, "0" for a cleared user.
		v.put("members_id", "" + UserInfo.getInstance().getMemberId());
		UrlConfig.putCommonParams(v, ACTION_NAME);
		return v;
	}

}
