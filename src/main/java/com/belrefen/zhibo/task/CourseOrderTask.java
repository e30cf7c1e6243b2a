/*
 * Sends the bespeakLive action for one live id to the live API address to book that course.
 */
package com.belrefen.zhibo.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;

import java.util.Map;

/**
 * Books (reserves) a live course for the user; the answer's ret is the message shown.
 */
public final class CourseOrderTask extends ApiResponse {

	private String liveId;

	public CourseOrderTask(RequestContext context, short code, String liveId) {
		super(context, code);
		this.liveId = liveId;
		url = UrlConfig.zhiboUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<>();
		params.put("live_id", liveId);
		UrlConfig.putCommonParams(params, "bespeakLive");
		return params;
	}

	/**
	 * The answer body is not read: the task adds no fields beyond what ApiResponse holds.
	 */
	@Override
	protected void parseData(String data) throws Exception {
	}
}
