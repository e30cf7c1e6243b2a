/*
 * Submits the answers of the paper held in ExamState as a hand-built JSON string. buildParams
 * wraps one paper object in a one-element array sent as "List". That object holds rt, the submit
 * time, the submit type, pdid and the answer map. In exam modes the answers are graded locally
 * while the map is built, which fills changedItems and wrongItems. parseData then marks ExamState
 * dirty and unlocks it.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

/**
 * 交卷请求
 * 
 */
public class SubmitPaperRequest extends ApiResponse {
	private final String actionName = "submitPaper";
	private String submitType;
	/**
	 * This holds rTime. buildPaperJson sends it as "rt".
	 */
	private int rt;
	private int examType;
	/**
	 * These two lists are created only in exam mode (examType 1 or 2) and stay null otherwise.
	 */
	public List<Question> changedItems;
	public List<Question> wrongItems;

	public SubmitPaperRequest(RequestContext context, short requestCode, String submitType,
			int rTime) {
		super(context, requestCode);
		this.submitType = submitType;
		this.rt = rTime;
		this.url = UrlConfig.rootUrl;
		// examType is read once at construction, so a later change in ExamState does not change
		// whether grading happens.
		examType = ExamState.getMain().examType;
		if (isExamMode()) {
			// 考试模式下记录作答结果和错题
			changedItems = new ArrayList<Question>();
			wrongItems = new ArrayList<Question>();
		}
		httpClient.setConnectTimeout(60000).setReadTimeout(60000);// 最长交卷时间为1分钟
	}

	private boolean isExamMode() {
		return examType == 1
				|| examType == 2;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> map = new ArrayMap<String, String>();
		List<String> paperList = new ArrayList<String>();
		// Grading is a side effect of this call, so each call to buildParams appends the graded
		// questions to changedItems and wrongItems again.
		paperList.add(buildPaperJson(ExamState.getMain().questions));
		String papers = toJsonArray(paperList);
		map = new ArrayMap<String, String>();
		map.put("List", papers);
		UrlConfig.putCommonParams(map, actionName);
		return map;
	}

	private String buildPaperJson(List<Question> questions) {
		Map<String, String> map = new ArrayMap<String, String>();
		// mapToJson inserts values without quoting, so each value here must already be JSON text.
		// Scalars are wrapped in quotes, while ualist is an object. For example, rt 95 is emitted
		// as "rt":"95".
		map.put("rt", "\"" + rt + "\"");
		map.put("ualist", buildAnswerJson(questions));
		// The submit time is the current Unix time in whole seconds.
		map.put("regdate", "\"" + (System.currentTimeMillis() / 1000) + "\"");
		map.put("submit_type", "\"" + submitType + "\"");
		map.put("pdid", "\"" + ExamState.getMain().paperDataId + "\"");
		return mapToJson(map);
	}

	@Override
	protected void parseData(String data) throws Exception {
		ExamState.getMain().dirty = true;
		ExamState.getMain().locked = false;
	}

	/**
	 * 方法目的：将Map 转 JSON格式
	 * 
	 * @param map
	 * @return
	 */
	private String mapToJson(Map<String, String> map) {

		StringBuilder json = new StringBuilder();

		json.append("{");

		String value;

		Iterator<String> it = map.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();

			value = map.get(key);

			json.append("\"" + key + "\"");
			json.append(":");
			json.append(value);
			json.append(",");

		}

		// Drops the comma after the last pair. For example, {"rt":"95", becomes {"rt":"95"}.
		return (json.length() > 1 ? json.substring(0, json.length() - 1) : null) + "}";
	}

	/**
	 * 方法目的：将 取出的 JSON格式类意字符串 转为JSON数组
	 * 
	 * @param jsonList
	 * @return
	 */
	public String toJsonArray(List<String> jsonList) {
		String jsonArray = "[";

		int len = jsonList.size();

		// Commas go between elements only, so a one-element list gives [x].
		for (int i = 0; i < len; i++) {
			String json = jsonList.get(i);

			jsonArray += json;

			if (len != i + 1) {
				jsonArray += ",";
			}
		}

		jsonArray += "]";

		return jsonArray;
	}

	// 将题目答案拼成JSON
	private String buildAnswerJson(List<Question> questions) {
		String answer = "";
		if (questions == null) {
			return answer;
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append('{');
			Question q = null;
			List<Question> cQuestion = null;

			for (int i = 0; i < questions.size(); i++) {

				q = questions.get(i);
				// For a type 5 question, each child's id and chosen answer go into the map instead
				// of the parent's. For example, children 11 and 12 with answers A and B add
				// "11":"A","12":"B",.
				if (q.getType() == 5) {
					cQuestion = q.getChildren();
					if (cQuestion != null && cQuestion.size() > 0) {
						for (Question coms : cQuestion) {
							coms.setMarked(true);// 复合题的子题标记为已做
							sb.append('"').append(coms.getQuestionId())
									.append("\":\"").append(coms.getChosenAnswer())
									.append("\",");
						}
					}
				} else {

					sb.append('"').append(q.getQuestionId()).append("\":\"")

					.append(q.getChosenAnswer())
							.append("\",");
				}
				// Grading applies to top-level questions only. Judgement 1 means correct and 2
				// means wrong, the same convention TestReportRequest uses. Children of a composite
				// are not added separately.
				if (isExamMode()) {
					boolean isCorrectAnswer = q.isAnswerCorrect();
					q.setJudgement(isCorrectAnswer ? 1
							: 2);
					q.setMarked(true);
					changedItems.add(q);
					if (!isCorrectAnswer) {
						wrongItems.add(q);
					}
				}
			}
			// Removes the trailing comma before closing the object.
			answer = sb.substring(0, sb.length() - 1) + "}";
		}
		return answer;
	}

}
