/*
 * Sends the chosen exam date, with the current project and subject ids, to the settings endpoint
 * under saveCountDown. The reply is handled by ApiResponse, and parseData keeps nothing from it.
 */
package com.belrefen.index.task;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;

/**
 * 保存考试日期 of the current subject; the answer's status and message are in code and message.
 */
public class CountDownSaveTask extends ApiResponse {

	private static final String API_METHOD = "saveCountDown";

	/** yyyy-MM-dd */
	private String date;

	public CountDownSaveTask(String date, RequestContext context, short resultCode) {
		super(context, resultCode);
		this.date = date;
		url = UrlConfig.setUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		// The date goes out unchanged, so callers must already format it as yyyy-MM-dd.
		params.put("exam_date", date);
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		params.put(UrlConfig.SUBJECT_ID, UserInfo.getInstance().getSubjectId());
		UrlConfig.putCommonParams(params, API_METHOD);
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
	}
}
