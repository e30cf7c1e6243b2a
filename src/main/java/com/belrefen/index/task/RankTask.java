/*
 * Requests one ranking list for the current project, with the rank type sent as rank_type. It
 * parses the reply's data into the user's own row and the ordered list of rows. Both results are
 * public fields that the caller reads once the task is done. Each row maps student_id, rank, num,
 * nickname and img into a SubjectInfo.
 */
package com.belrefen.index.task;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.index.data.SubjectInfo;
import com.belrefen.util.http.RequestContext;

/**
 * 排行榜 of questions done (rank type 100) or notes written (200). Each row is a SubjectInfo with
 * the student id, rank, count, nickname and avatar URL.
 */
public class RankTask extends ApiResponse {

	private static final String API_METHOD = "getRankList";

	private int rankType;
	/** the user's own row, null when the answer has none */
	public SubjectInfo selfRank;
	public List<SubjectInfo> rankList;

	public RankTask(RequestContext context, short resultCode, int rankType) {
		super(context, resultCode);
		this.rankType = rankType;
		url = UrlConfig.otherUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("rank_type", "" + rankType);
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		UrlConfig.putCommonParams(params, API_METHOD);
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		// self is optional. optJSONObject returns null when it is absent or not an object, and
		// selfRank then keeps its earlier value.
		JSONObject self = json.optJSONObject("self");
		if (self != null) {
			selfRank = parseRow(self);
		}
		// list is required. getJSONArray throws when it is missing, and by then selfRank may
		// already be set.
		JSONArray array = json.getJSONArray("list");
		rankList = new ArrayList<SubjectInfo>();
		for (int i = 0; i < array.length(); i++) {
			rankList.add(parseRow(array.getJSONObject(i)));
		}
	}

	private static SubjectInfo parseRow(JSONObject o) {
		SubjectInfo info = new SubjectInfo();
		info.setStudentId(o.optInt("student_id"));
		info.setRank(o.optInt("rank"));
		info.setCount(o.optInt("num"));
		info.setNickname(o.optString("nickname"));
		info.setAvatarUrl(o.optString("img"));
		return info;
	}
}
