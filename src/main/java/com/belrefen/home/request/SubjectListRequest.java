/*
 * Loads the subject list of a project from UrlConfig.projectUrl. buildParams sends the project id
 * with the common parameters under the getSubjectList action. onText stores ret and status, and on
 * status 100 keeps the data text and the list that SubjectItem.parseList builds from it.
 */
package com.belrefen.home.request;

import android.support.v4.util.ArrayMap;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 科目切换
 * 
 *
 */
public class SubjectListRequest extends RequestThread {
	private static final String SUBJECT_LIST_KEY = "getSubjectList";

	private String projectId;
	public String ret;
	public int status;
	public String data;
	public List<SubjectItem> subjects;

	public SubjectListRequest(RequestContext context, short task,
			String projectId) {
		super(context, task);
		this.projectId = projectId;
		delayMillis = 0;
	}

	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.projectUrl;

		Map<String, String> params = new ArrayMap<String, String>();
		params.put(UrlConfig.PROJECT_ID, projectId);
		UrlConfig.putCommonParams(params, SUBJECT_LIST_KEY);
		return params;
	}

	@Override
	protected void onText(String data) throws Exception {
		// The reads here are lenient: a missing ret or status gives an empty string or 0. Any
		// status but 100 leaves data and subjects untouched, which means null on a fresh request.
		JSONObject json = new JSONObject(data);
		ret = json.optString("ret");
		status = json.optInt("status");
		if (status == 100) {
			// optString turns an array or object value into its JSON text, which is what parseList
			// then receives.
			this.data = json.optString("data");
			subjects = SubjectItem.parseList(this.data);
		}
	}
}
