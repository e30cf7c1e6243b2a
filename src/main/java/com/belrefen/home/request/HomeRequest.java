package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.home.model.HomeData;
import com.belrefen.util.CacheKeys;
import com.belrefen.util.http.HttpRequest;
import com.belrefen.util.http.RequestContext;
import com.belrefen.a.model.UserInfo;

import java.util.Map;

/**
 * 首页请求
 */
public class HomeRequest extends ApiResponse {

	private static final String HOME_KEY = "home";

	public HomeRequest(RequestContext context, short task) {
		super(context, task);
		delayMillis = 0;
		// The address is a CacheKeys constant, not a UrlConfig one, and params go through
		// putCommonParams. setRequestType(HttpRequest.TYPE_GET) is applied together with this.
		url = CacheKeys.START_PAGE_URL;
		setRequestType(HttpRequest.TYPE_GET);
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		params.put(UrlConfig.SUBJECT_ID, UserInfo.getInstance().getSubjectId());
		// Fixed value, the same for every project and subject.
		params.put("index_type", "cfa2");
		CacheKeys.putCommonParams(params, HOME_KEY);
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		// Null or empty data leaves homeData null, and HomeData.parse returns null on malformed
		// JSON, so getHomeData() may return null.
		if (!CommonUtil.isNullOrEmpty(data)) {
			this.homeData = HomeData.parse(data);
		}
		// the raw payload, cached by the caller for the offline home page
		rawData = data;
	}

	private HomeData homeData;

	public String resultText;
	public int type;
	public String rawData;

	public HomeData getHomeData() {
		return homeData;
	}
}
