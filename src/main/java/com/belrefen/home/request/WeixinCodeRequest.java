/*
 * Fetches the weixin-code picture URL and title for the current project from UrlConfig.otherUrl.
 * buildParams adds parameters through putGuestParams with the getWeixinCode action plus the
 * project id. parseData copies url and title into the public fields.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;
import com.belrefen.a.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 微信助教二维码
 */
public class WeixinCodeRequest extends ApiResponse {
	private static final String WEIXIN_CODE_KEY = "getWeixinCode";

	public String title;
	/** the QR-code picture URL */
	public String qrCodeUrl;

	public WeixinCodeRequest(RequestContext context, short task) {
		super(context, task);
	}

	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.otherUrl;

		Map<String, String> params = new ArrayMap<String, String>();
		UrlConfig.putGuestParams(params, WEIXIN_CODE_KEY);
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		// All reads are strict, so a missing weixin-code object, url or title throws. When only
		// title is missing, qrCodeUrl has already been set.
		JSONObject weixin = new JSONObject(data).getJSONObject("weixin-code");
		qrCodeUrl = weixin.getString("url");
		title = weixin.getString("title");
	}
}
