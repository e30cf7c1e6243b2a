/*
 * Requests the getLiveDetail action for one live id from the live API address and turns the answer
 * into one course plus, when present, the courses of its series. buildParams supplies the request
 * parameters and parseData reads the answer body; both override ApiResponse.
 */
package com.belrefen.zhibo.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.util.http.RequestContext;
import com.belrefen.zhibo.model.LiveItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail of one live course and the courses of its series.
 */
public final class CourseDetailTask extends ApiResponse {

	/** Stays null when the answer carries no course. */
	public LiveItem course;

	/**
	 * Null unless the answer carries a series array; then it holds one item per element, in order,
	 * and is empty for an empty array.
	 */
	public List<LiveItem> seriesList;

	private String liveId;

	public CourseDetailTask(RequestContext context, short code, String liveId) {
		super(context, code);
		this.liveId = liveId;
		url = UrlConfig.zhiboUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<>();
		params.put("live_id", liveId);
		UrlConfig.putCommonParams(params, "getLiveDetail");
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		JSONObject root = new JSONObject(data);
		JSONObject live = root.optJSONObject("live");
		// Without a live object, course and seriesList both stay null, and any series in the
		// answer is not read.
		if (live == null) {
			return;
		}
		course = new LiveItem(live);
		JSONArray series = root.optJSONArray("series");
		if (series != null) {
			seriesList = new ArrayList<>();
			for (int i = 0; i < series.length(); i++) {
				seriesList.add(new LiveItem(series.getJSONObject(i)));
			}
		}
	}
}
