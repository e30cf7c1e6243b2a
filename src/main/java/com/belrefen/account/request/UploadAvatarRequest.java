/*
 * Uploads avatar image bytes as a multipart request, sending the user's uid and member id as form
 * fields and the bytes through a custom body writer. On status 100 it exposes the returned image
 * URL in the public avatarUrl field.
 */
package com.belrefen.account.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.a.model.UserInfo;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;
import com.belrefen.util.http.HttpRequest.BodyWriter;

import java.util.Map;

import org.json.JSONObject;

public class UploadAvatarRequest extends RequestThread {

	private static final String ACTION_NAME = "uploadAvatar";
	private byte[] avatarData;
	public String avatarUrl;

	public UploadAvatarRequest(RequestContext reqContext,
			short reqAction, byte[] avatarData) {
		super(reqContext, reqAction);
		this.avatarData = avatarData;
		url = UrlConfig.membersUrl;
		// Both timeouts are 60000 ms, that is 60 seconds, and the request is switched to multipart
		// before any parameters are built.
		httpClient.setConnectTimeout(60000).setReadTimeout(60000);
		this.setMultipart();
	}

	@Override
	protected Map<String, String> buildParams() {
		ArrayMap<String, String> v = new ArrayMap<String, String>();
		// uid and members_id are read from the shared UserInfo at build time.
		v.put("uid", "" + UserInfo.getInstance().getUid());
		v.put("members_id", "" + UserInfo.getInstance().getMemberId());
		UrlConfig.putCommonParams(v, ACTION_NAME);
		return v;
	}

	@Override
	public BodyWriter createBodyWriter() {
		return new BodyWriter() {

			@Override
			public void write() throws Exception {
				// The bytes go under the part name "avatr_name", spelled as the server receives
				// it.
				httpClient.writeFileBytes("avatr_name", avatarData);
			}
		};
	}

	private String ret;
	private int status;
	@Override
	protected void onText(String json) throws Exception {
		JSONObject jsonOb = new JSONObject(json);
		ret = jsonOb.optString("ret");
		status = jsonOb.optInt("status");
		// avatarUrl is set only when status is 100 and data is present. A missing img then gives
		// "", and in every other case avatarUrl stays null.
		if(status == 100)
		{
			JSONObject jObject = jsonOb.optJSONObject("data");
			if(jObject != null)
			{
				avatarUrl = jObject.optString("img");
			}
		}
	}

	public String getRet() {
		return ret;
	}
	
	public int getStatus() {
		return status;
	}
}
