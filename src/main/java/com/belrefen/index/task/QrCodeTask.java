/*
 * Asks the other-API endpoint for the current project's download QR picture. It is built with the
 * guest common parameters, where the other tasks here use putCommonParams. It keeps the url field
 * of the reply's data.
 */
package com.belrefen.index.task;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;

/**
 * 应用下载二维码: the picture address of the project's QR code.
 */
public class QrCodeTask extends ApiResponse {

	private static final String API_METHOD = "getQrCode";

	/** picture address, null until a successful answer */
	private String result;

	public QrCodeTask(RequestContext context, short resultCode) {
		super(context, resultCode);
		url = UrlConfig.otherUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		UrlConfig.putGuestParams(params, API_METHOD);
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		// getString throws when url is missing or null, and result is then not assigned.
		result = new JSONObject(data).getString("url");
	}

	public String getResult() {
		return result;
	}
}
