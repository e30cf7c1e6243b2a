/*
 * Fetches the answer-helper list of the current project from the other-API endpoint and turns each
 * element of the reply's data array into an AnswerItem. Status and message are kept for every
 * parsed reply. The list is built only when status is 100, so getAnswers stays null otherwise.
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
import com.belrefen.index.data.AnswerItem;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 答疑助手列表 of the current project.
 */
public class AnswerListTask extends RequestThread {

	private static final String API_METHOD = "getAnswerList";

	private int status;
	private String ret;
	private List<AnswerItem> answers;

	public AnswerListTask(RequestContext context, short resultCode) {
		super(context, resultCode);
		url = UrlConfig.otherUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put(UrlConfig.PROJECT_ID, UserInfo.getInstance().getProjectId());
		UrlConfig.putCommonParams(params, API_METHOD);
		return params;
	}

	@Override
	protected void onText(String source) throws Exception {
		JSONObject json = new JSONObject(source);
		status = json.optInt("status");
		ret = json.optString("ret");
		// Only 100 counts as success here. getJSONArray throws if data is absent, before the list
		// is created.
		if (status == 100) {
			JSONArray array = json.getJSONArray("data");
			answers = new ArrayList<AnswerItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AnswerItem item = new AnswerItem();
				// optString gives an empty string for a missing field instead of failing, so a row
				// without qq still appears.
				item.setName(o.optString("name"));
				item.setIntro(o.optString("intro"));
				item.setQqNumber(o.optString("qq"));
				answers.add(item);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return ret;
	}

	public List<AnswerItem> getAnswers() {
		return answers;
	}
}
