/*
 * Loads a path paper for a given subject from the path URL. parseData copies the paper's header
 * fields into the shared ExamState. It then flattens every group's pdata entries into paths as
 * AnswerOption objects, skipping types that InfoCache rejects.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.model.AnswerOption;
import com.belrefen.util.http.RequestContext;

public class PathPaperRequest extends ApiResponse {

	private static final String actionName = "getPathPaper";
	private int subjectId;
	public List<AnswerOption> paths;

	public PathPaperRequest(RequestContext context, short requestCode, int subjectId) {
		super(context, requestCode);
		this.subjectId = subjectId;
		url = UrlConfig.pathUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("project_id", UserInfo.getInstance()
				.getProjectId());
		// The subject id comes from the constructor argument, while the project id comes from
		// UserInfo.
		map.put("subject_id", subjectId + "");
		UrlConfig.putCommonParams(map, actionName);
		return map;
	}

	@Override
	protected void parseData(String data) throws Exception {
		JSONObject jData = null;
		JSONArray ja = null;
		JSONObject jo = new JSONObject(data);
		jData = jo.optJSONObject("paper");
		// Without a paper object, ExamState is left untouched and paths stays null.
		if (null == jData) {
			return;
		}

		// The key-to-field mapping below is fixed. SubmitPathPaperRequest sends paperId back as
		// paper_id.
		ExamState.getMain().paperDataId = jData.optInt("pdid");
		ExamState.getMain().paperId = jData.optInt("paper_id");
		ExamState.getMain().paperType = jData.optString("type");
		ExamState.getMain().itemCount = jData.optInt("itemcount");
		ExamState.getMain().subjectId = jData.optString("subject_id");

		ExamState.getMain().paperTitle = jData.optString("title");
		ExamState.getMain().runtime = jData.optInt("runtime");

		ja = jData.optJSONArray("paper_data");
		// paths is created whenever paper_data exists, so it can be an empty list when no group
		// yields a valid question.
		if (null != ja) {
			paths = new ArrayList<AnswerOption>();
			JSONObject tmp = null;
			JSONArray ja1 = null;
			int len = ja.length();
			AnswerOption ao;
			JSONObject jItem = null;
			for (int i = 0; i < len; i++) {
				tmp = ja.optJSONObject(i);
				if (null != tmp) {
					ja1 = tmp.optJSONArray("pdata");
					if (null != ja1) {
						int len1 = ja1.length();
						for (int j = 0; j < len1; j++) {
							// getJSONObject throws on an entry that is not an object, which ends
							// parseData with paths only partly filled.
							jItem = ja1.getJSONObject(j);
							ao = parseQuestion(jItem);
							if (null != ao) {
								paths.add(ao);
							}
						}
					}
				}
			}
		}

	}

	private AnswerOption parseQuestion(JSONObject json) {
		if (!InfoCache.isValidType(json.optInt("type"))) {
			return null;
		}
		AnswerOption item = new AnswerOption();
		item.setIndex(json.optInt("ExamID"));

		// optString returns "" for a missing title, so trim always has a string to work on.
		String c = (json.optString("title")).trim();
		item.setText(c);

		JSONArray ja1 = json.optJSONArray("select");
		// A missing select array gives zero options and an empty text array.
		int len = null == ja1 ? 0 : ja1.length();
		String[] txts = new String[len];
		for (int k = 0; k < len; k++) {
			JSONObject temp = ja1.optJSONObject(k);
			txts[k] = temp.optString("item_option");
		}
		item.setItems(txts);
		return item;
	}

}
