/*
 * Fetches one page of live courses (action getListLive) for the user's current project and the
 * given subject, optionally only those with a replay, and turns the listReturn array into LiveItem
 * objects. Callers read courses, and read the inherited code and message through the two getters.
 */
package com.belrefen.zhibo.task;

import android.support.v4.util.ArrayMap;

import com.belrefen.a.model.UserInfo;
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
 * One page of the live courses of a subject (0 = all), optionally only those with a replay.
 */
public final class CourseListTask extends ApiResponse {

	/** Stays null when the page holds no course. */
	public List<LiveItem> courses;

	private int subjectId;
	private boolean playbackOnly;
	private int page;

	public CourseListTask(RequestContext context, short code, int subjectId, boolean playbackOnly, int page) {
		super(context, code);
		this.subjectId = subjectId;
		this.playbackOnly = playbackOnly;
		this.page = page;
		url = UrlConfig.zhiboUrl;
	}

	public int getResultCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<>();
		// The project is read from the signed-in user's info when the request is built, not taken
		// from the constructor, so it follows a subject or project change made after the task was
		// created.
		params.put("project_id", UserInfo.getInstance().getProjectId());
		params.put("subject_id", "" + subjectId);
		// The replay-only flag goes out as "1" and the normal list as "0".
		params.put(UrlConfig.BACKLIVE, playbackOnly ? "1" : "0");
		params.put("page_num", "" + page);
		UrlConfig.putCommonParams(params, "getListLive");
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		JSONArray array = new JSONObject(data).optJSONArray("listReturn");
		// An absent or empty array leaves courses null rather than an empty list, so callers must
		// test for null.
		if (array == null || array.length() <= 0) {
			return;
		}
		courses = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			courses.add(new LiveItem(array.getJSONObject(i)));
		}
	}
}
