/*
 * Asks the version endpoint whether a newer build exists and publishes the answer on the
 * RequestManager singleton rather than on this object. buildParams reads the installed version
 * code and device id from the Context. It sends them with the fixed phone model, SDK level and
 * channel under the getVersion action, and remembers the version code for parseData to compare
 * against. buildParams must therefore run before parseData.
 */
package com.belrefen.home.request;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.RequestManager;
import com.belrefen.util.http.RequestContext;

import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新
 *
 */
public class VersionRequest extends ApiResponse {
	/** 默认值 */
	private static final String PHONE_MODEL_ID = "1";

	private final String action = "getVersion";
	private int appVersionCode;
	private Context context;

	public VersionRequest(RequestContext requestContext, short task,
			Context context) {
		super(requestContext, task);
		this.context = context;
	}

	@Override
	protected Map<String, String> buildParams() {
		// Stored in a field so that parseData compares the server version with the same code that
		// was sent.
		appVersionCode = CommonUtil.getVersionCode(context);
		String deviceid = CommonUtil.getDeviceId(context);
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("phoneModel", PHONE_MODEL_ID);
		map.put("appVersion", "" + appVersionCode);
		map.put("phoneVersion", "" + Build.VERSION.SDK_INT);
		map.put("deviceVersion", deviceid);
		map.put("channel", AppEnvironment.channel);
		UrlConfig.putCommonParams(map, action);
		url = UrlConfig.versionIndexUrl;
		return map;
	}

	@Override
	protected void parseData(String data) throws Exception {

		JSONObject versionJson = new JSONObject(data);
		// A missing or JSON-null listReturn leaves every RequestManager field as it was.
		if (!versionJson.isNull("listReturn")) {

			JSONObject listReturn = versionJson.optJSONObject("listReturn");
			// Server version fields are stored into RequestManager's shared fields: vtype, vtitle,
			// vinfo, vpath and appVersion go into updateType, versionTitle, versionInfo, apkUrl
			// and serverVersionCode.
			RequestManager.getInstance().updateType = listReturn
					.optInt("vtype");
			RequestManager.getInstance().versionTitle = listReturn
					.optString("vtitle");
			RequestManager.getInstance().versionInfo = listReturn
					.optString("vinfo");
			// trim removes surrounding whitespace from the download path before it is stored.
			RequestManager.getInstance().apkUrl = listReturn
					.optString("vpath").trim();
			RequestManager.getInstance().serverVersionCode = listReturn
					.optInt("appVersion");
			// With vtype ≤ 0, updateAvailable and refreshing keep whatever they held before.
			if (RequestManager.getInstance().updateType > 0) {
				// For example, server appVersion 42 against installed 40 sets both flags true, and
				// 40 against 40 sets both false.
				boolean needUpdate = RequestManager.getInstance().serverVersionCode > appVersionCode;
				RequestManager.getInstance().updateAvailable = needUpdate;
				RequestManager.getInstance().refreshing = needUpdate;
			}
		}

	}

}
