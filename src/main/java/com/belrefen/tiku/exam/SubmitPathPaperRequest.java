/*
 * Sends the answers chosen for the path questions to the path URL, and the reply is only logged.
 * The answers are encoded as a JSON object keyed by each option's index, with its letter as the
 * value.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.List;
import java.util.Map;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.util.LogUtil;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.AnswerOption;
import com.belrefen.util.http.RequestContext;

public class SubmitPathPaperRequest extends ApiResponse {

	private static final String actionName = "submitPathPaper";
	private List<AnswerOption> paths;

	public SubmitPathPaperRequest(RequestContext context, short requestCode,
			List<AnswerOption> paths) {
		super(context, requestCode);
		// Only the list reference is kept, and it is read when buildParams runs, so changes made
		// to the options before then are included.
		this.paths = paths;
		url = UrlConfig.pathUrl;
	}

	@Override
	protected void parseData(String data) throws Exception {
		LogUtil.logDebug(data);
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> map = new ArrayMap<String, String>();

		// paper_id comes from ExamState.getMain().paperId, which PathPaperRequest fills from
		// "paper_id". That request must therefore have run first.
		map.put("paper_id", "" + ExamState.getMain().paperId);
		map.put("answer", encodeAnswer());
		map.put("subject_id", UserInfo.getInstance()
				.getSubjectId());
		map.put("project_id", UserInfo.getInstance()
				.getProjectId());
		UrlConfig.putCommonParams(map, actionName);
		return map;
	}

	private String encodeAnswer() {
		String str = "";
		// With no paths, the answer parameter is an empty string, not "{}".
		if (null == paths || paths.size() == 0)
			return str;
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		for (AnswerOption ao : paths) {
			sb.append("\"").append(ao.getIndex())
				.append("\":\"").append(ao.getLetter())
				.append("\",");
		}
		// Removes the comma after the last pair. For example, indexes 3 and 4 with letters B and D
		// give {"3":"B","4":"D"}.
		str = sb.substring(0, sb.length() - 1) + "}";
		return str;
	}

}
