/*
 * Loads the report for a finished paper, identified by pdid and pdlid. On status 100 it reads the
 * paper's level, attempt count and average, then its score, counts and per-type summaries. Every
 * valid question in each group's pdata becomes a Question in items, and composite questions gain
 * their sonitem children. Wrong questions also go to errorItems. Any other status keeps only the
 * ret text as errorMessage.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.tiku.cache.InfoCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * 试卷报告请求
 * 
 */
public class TestReportRequest extends RequestThread {
	private static final String actionName = "testReport";
	private int paperId;
	private int paperListId;

	public TestReportRequest(RequestContext context, short requestCode, int paperId,
			int paperListId) {
		super(context, requestCode);
		this.paperId = paperId;
		this.paperListId = paperListId;
		this.url = UrlConfig.rootUrl;
	}

	@Override
	protected Map<String, String> buildParams() {
		Map<String, String> map = new ArrayMap<String, String>();
		// paperId is sent as pdid and paperListId as pdlid.
		map.put("pdid", paperId + "");
		map.put("pdlid", paperListId + "");
		UrlConfig.putCommonParams(map, actionName);
		return map;
	}

	/**
	 * status is set for every reply. The other fields keep their defaults unless it is 100, so
	 * callers should check it first.
	 */
	public int status;
	public String errorMessage;
	public int paperLevel;
	public int paperNum;
	public String avgScore;
	public String score;
	public int paperType;
	public int itemCount;
	public int rightNum;
	public int accuracy;
	/**
	 * Each summary maps type, score, count, total and rank to display strings. count is correct
	 * over total, so isture 7 and len 10 give "7/10". rank gets a percent sign appended.
	 */
	public List<Map<String, String>> typeSummaries;
	public List<Question> items;
	public List<Question> errorItems;

	@Override
	protected void onText(String str1) throws Exception {
		JSONObject json = new JSONObject(str1);
		status = json.optInt("status");
		if (status == 100) {
			JSONObject data = json.optJSONObject("data");
			JSONObject paperDetail = data.optJSONObject("paperDetail");
			if (null != paperDetail) {
				paperLevel = paperDetail.optInt("jb");
				paperNum = paperDetail.optInt("pnum");// 已做的次数
				avgScore = paperDetail.optString("avgnum");// 该套试卷平均分
			}
			JSONObject paperData = data.optJSONObject("paperData");
			if (null != paperData) {
				score = paperData.optString("score");// 卷面分数
				paperType = paperData.optInt("type");
				itemCount = paperData.optInt("itemcount");
				rightNum = paperData.optInt("right_num");
				accuracy = paperData.optInt("accuracy");
				JSONArray jar = paperData.optJSONArray("paper_data");
				if (null != jar) {
					// These three lists are created only when paper_data is present and stay null
					// otherwise.
					typeSummaries = new ArrayList<Map<String, String>>();
					items = new ArrayList<Question>();
					errorItems = new ArrayList<Question>();
					int len = jar.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = jar.getJSONObject(i);
						Map<String, String> summaries = new ArrayMap<String, String>();
						summaries.put("type", temp.optString("examtype"));
						summaries.put("score",
								temp.optInt("usertypesocre") + "");
						summaries.put("count",
								temp.optInt("isture") + "/"
										+ temp.optInt("len"));
						summaries.put("total", temp.optInt("typesocre") + "");
						summaries
								.put("rank",
										temp.optString("typepercentum") + "%");
						this.typeSummaries.add(summaries);
						JSONArray pdata = temp.optJSONArray("pdata");
						if (null != pdata) {
							int len2 = pdata.length();
							for (int k = 0; k < len2; k++) {
								JSONObject tempItem = pdata.getJSONObject(k);
								Question question = parseItem(tempItem);
								if (null != question) {
									// Children go through the same parseItem, so children with
									// invalid types are skipped. Only the parent is added to
									// items, and only the parent is checked for errorItems.
									if (question.getType() == 5) {
										/*
										 * 处理复合题
										 */
										JSONArray sonItem = tempItem
												.optJSONArray("sonitem");
										if (null != sonItem
												&& sonItem.length() > 0) {
											int itemLen = sonItem.length();
											for (int x = 0; x < itemLen; x++) {
												tempItem = sonItem
														.getJSONObject(x);
												Question tempQ = parseItem(tempItem);
												if (null != tempQ) {
													question.addChild(tempQ);
												}
											}
										}
									}
									// The index is the question's position in items across all
									// groups. The first kept question gets 0, and the indexes run
									// on without gaps.
									question.setIndex(items.size());//设置索引
									items.add(question);
									// Judgement 2 is what parseItem sets when istrue is not 1.
									// Those questions also go into errorItems.
									if(question.getJudgement() == 2) {
										this.errorItems.add(question);
									}
								}
							}
						}
					}

				}
			}
		} else {
			errorMessage = json.optString("ret");
		}
	}

	/**
	 * Builds one Question from a pdata or sonitem entry. It returns null for types that InfoCache
	 * rejects, and the caller then drops the entry.
	 */
	private Question parseItem(JSONObject json) {
		int type = json.optInt("type");
		if (!InfoCache.isValidType(type)) {
			return null;
		}
		Question item = new Question();
		item.setQuestionId(json.optInt("ExamID"));
		item.setChosenAnswer(json.optString("userAnswer"));
		// Every parsed report question is marked as done.
		item.setMarked(true);
		String yanswer = json.optString("yanswer");
		// The correct answer comes from yanswer, falling back to answer when yanswer is empty or
		// is the text "null".
		if (TextUtils.isEmpty(yanswer) || "null".equals(yanswer)) {
			yanswer = json.optString("answer");
		}
		item.setCorrectAnswer(yanswer);
		// An istrue of 1 gives judgement 1. Any other value, including a missing key, gives 2.
		item.setJudgement(json.optInt("istrue") == 1 ? 1
				: 2);
		item.setType(type);
		item.setOptionCount(json.optInt("partnum"));
		// The favorite flag is set only when favorite is exactly 2.
		item.setFavorite(json.optInt("favorite") == 2);
		item.setNoteCount(json.optInt("notenum"));
		JSONArray knowledge = json.optJSONArray("knowledge_point_tag");
		item.parseKnowledgePoints(knowledge);
		return item;
	}
}
