/*
 * Requests an ability assessment for the current user's project and subject and turns the JSON
 * reply into an ExamReport, plus an optional list of ads. buildParams supplies the query against
 * the root URL. parseData then fills report in order: first the scalar fields, then the chapter
 * trend, then the top wrong knowledge points and last the ads.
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
import com.belrefen.tiku.model.AdItem;
import com.belrefen.tiku.model.ExamReport;
import com.belrefen.util.http.RequestContext;

public class AbilityAssessRequest extends ApiResponse {

	public List<AdItem> ads;
	public ExamReport report;

	public AbilityAssessRequest(RequestContext context, short requestCode) {
		super(context, requestCode);
	}

	@Override
	protected Map<String, String> buildParams() {
		url = UrlConfig.rootUrl;
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("project_id", UserInfo.getInstance()
				.getProjectId());
		params.put("subject_id", UserInfo.getInstance()
				.getSubjectId());
		UrlConfig.putCommonParams(params, "abilityAssess");
		return params;
	}

	@Override
	protected void parseData(String data) throws Exception {
		JSONObject jResult = new JSONObject(data);
		if (jResult == null)
			return;
		JSONObject jData = null;
		JSONArray jCardAry = null;
		// report is replaced on every parse, so data from an earlier reply is never mixed into the
		// new one.
		report = new ExamReport();
		// Only the value 1 counts as recommended. A missing key reads as 0 and gives false.
		report.setRecommended(jResult.optInt("isrecommend") == 1 ? true : false);

		// 推荐课程
		report.setCourseId(jResult.optInt("recommend_course_id"));
		report.setCourseName(jResult.optString("recommend_course_name"));

		report.setReportTime(jResult.optString("report_time"));
		report.setItemTotal(jResult.optInt("item_total"));
		report.setStudySuggest(jResult.optString("study_suggest"));
		report.setAssessSuggest(jResult.optString("assess_suggest"));

		// A missing score reads as -1 rather than 0, unlike accuracy on the next line, which reads
		// as 0 when absent.
		report.setScore((float) jResult.optDouble("score", -1.0));
		report.setAccuracyPercent(jResult.optInt("accuracy"));

		// 能力趋势
		jCardAry = jResult.optJSONArray("trend_analysis");
		// Each trend entry is built by the ChapterScore constructor from its JSON object.
		// getJSONObject throws when an entry is not an object, which ends parseData with report
		// only partly filled.
		if (jCardAry != null && jCardAry.length() > 0) {
			int count = jCardAry.length();
			for (int i = 0; i < count; i++) {
				ExamReport.ChapterScore item = new ExamReport.ChapterScore(jCardAry.getJSONObject(i));
				report.addChapter(item);
			}
		}

		// 易错知识点排行/top5
		jData = jResult.optJSONObject("wrong_knowledge_point");
		if (jData != null) {
			jCardAry = jData.optJSONArray("top5");
			// The 其他 row is appended only when top5 has at least one entry. When top5 is empty or
			// absent, no categories are added at all.
			if (jCardAry != null && jCardAry.length() > 0) {
				int count = jCardAry.length();
				for (int i = 0; i < count; i++) {
					report.addCategory(ExamReport.KnowledgeItem.fromJson(jCardAry
							.optJSONObject(i)));
				}
				// 其他知识点错误率
				ExamReport.KnowledgeItem item = new ExamReport.KnowledgeItem();
				item.setTitle("其他");
				// optDouble gives NaN when other_rate is missing, so the 其他 rate then becomes a
				// NaN float.
				item.setRate((float) jData.optDouble("other_rate"));
				report.addCategory(item);
			}
		}

		jCardAry = jResult.optJSONArray("ads");
		if (jCardAry != null && jCardAry.length() > 0) {
			// ads stays null when the reply has no ads array or the array is empty, so callers
			// must check for null rather than an empty list.
			ads = new ArrayList<AdItem>();
			for (int i = 0; i < jCardAry.length(); i++) {
				JSONObject jItem = jCardAry.getJSONObject(i);
				final AdItem item = new AdItem(jItem);
				ads.add(item);
			}
		}

	}

}
