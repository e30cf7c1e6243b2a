/*
 * Fetches the video for one question, together with recommended videos and whether questions may
 * be asked about it. The parameters are built once in the constructor and returned by buildParams.
 * parseData fills itemVideo, recommendList and canQa, which the getters expose.
 */
package com.belrefen.tiku.exam;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.tiku.model.Question;
import com.belrefen.util.http.RequestContext;

/**
 * 获取题目视频和推荐课程请求类
 * 
 */
public class ItemVideoRequest extends ApiResponse {

	private static final String actionName = "getItemVideoAndOther";
	/**
	 * Filled in the constructor and set to null at the start of parseData, so buildParams must run
	 * before parseData. A call made after parsing returns null.
	 */
	private Map<String, String> requestParams = new ArrayMap<String, String>();
	/**
	 * 题目视频
	 */
	private Question itemVideo;
	/**
	 * 推荐课程视频列表
	 */
	private List<Question> recommendList;
	/**
	 * 是否可提问
	 */
	private boolean canQa;

	public ItemVideoRequest(RequestContext context, short requestCode, Question question) {
		super(context, requestCode);
		// The question is read only here and is not stored, so a null question throws at
		// construction.
		requestParams.put("item_id", question.getQuestionId() + "");
		requestParams.put("project_id", UserInfo.getInstance()
				.getProjectId());
		requestParams.put("subject_id", UserInfo.getInstance()
				.getSubjectId());
		UrlConfig.putCommonParams(requestParams, actionName);
	}

	@Override
	protected Map<String, String> buildParams() {
		this.url = UrlConfig.rootUrl;
		return requestParams;
	}

	@Override
	protected void parseData(String data) throws Exception {
		requestParams = null;
		// An empty reply leaves itemVideo and recommendList null and canQa false.
		if (TextUtils.isEmpty(data)) {
			return;
		}

		JSONObject json = new JSONObject(data);
		JSONObject itemVideo = json.optJSONObject("item_video");
		if (null != itemVideo) {
			this.itemVideo = new Question();
			this.itemVideo.setMaterial(itemVideo.optString("title"));
			this.itemVideo.setQuestionId(itemVideo.optInt("item_id"));
			this.itemVideo.setSort(itemVideo.optInt("icid"));
			this.itemVideo.setParentId(itemVideo.optInt("pid"));
			this.itemVideo.setType(itemVideo.optInt("type"));
			// The detail is parsed from the same item_video object, but re-read as a string from
			// the outer json rather than taken from the object already parsed.
			Question.QuestionDetail detail = Question.QuestionDetail.parse(json
					.optString("item_video"));
			this.itemVideo.setDetail(detail);
		}

		JSONArray tjVideo = json.optJSONArray("tj_video");
		// recommendList stays null, not empty, when tj_video is missing or empty.
		if (null != tjVideo && tjVideo.length() > 0) {
			this.recommendList = new ArrayList<Question>();
			for (int i = 0; i < tjVideo.length(); i++) {
				JSONObject temp = tjVideo.getJSONObject(i);
				Question question = new Question();
				question.setQuestionId(temp.optInt("item_id"));
				question.setType(temp.optInt("type"));
				question.setParentId(temp.optInt("pid"));
				question.setMaterial(temp.optString("title"));
				this.recommendList.add(question);
			}
		}
		// Only the exact string "y" allows asking. A missing key gives "" and so false.
		canQa = "y".equals(json.optString("can_q_a"));
	}

	public Question getItemVideo() {
		return itemVideo;
	}

	public List<Question> getRecommendList() {
		return recommendList;
	}

	public boolean isCanQa() {
		return canQa;
	}

}
