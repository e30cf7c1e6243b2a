/*
 * Requests the launch image for a given type. The constructor fixes the endpoint and a one-second
 * delayMillis, and buildParams sends the type, the project id and the common parameters under the
 * openImg action. onText turns the data object into a Banner when the status is 100.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.home.model.Banner;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;
import com.belrefen.a.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 首页开机图请求
 */
public class BannerRequest extends RequestThread {
	private static final String OPEN_IMG_KEY = "openImg";
	public static final int PAGE_TYPE = 10;
	private int type;

	public Banner banner;

	public BannerRequest(RequestContext context, short task, int type) {
		super(context, task);
		this.type = type;
		// 绑定URL地址
		url = UrlConfig.otherUrl;
		delayMillis = 1000;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("type", "" + type);
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		UrlConfig.putCommonParams(params, OPEN_IMG_KEY);
		return params;
	}

	@Override
	protected void onText(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		// Any other status leaves the public banner field as it was, null on a fresh request. A
		// status-100 response without a data object also yields null through fromJson.
		if (json.optInt("status") == 100) {
			banner = Banner.fromJson(json.optJSONObject("data"));
		}
	}
}
