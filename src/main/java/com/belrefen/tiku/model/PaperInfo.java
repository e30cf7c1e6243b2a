package com.belrefen.tiku.model;

import org.json.JSONObject;

public final class PaperInfo {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_ONE = 1;

	/**
	 * Only the no-arg constructor keeps this value. The JSON constructor overwrites status with
	 * optInt("isexam"), which is 0 when the key is missing.
	 */
	public static final int DEFAULT_VALUE = 999;
	
	/** pdid */
	public int pdid;
	/** title */
	public String title;
	/** 答题时间 */
	public int totalMinutes;
	/** 题目来源 */
	public String source;
	/*** 学员*/
	public int yourScore;
	/*** 分数*/
	public String score ;
	/*** 通过分数*/
	public String passScore;
	/** 平均分数 */
	public String average;
	/** 最高得分 */
	public int maxScore;
	/** 数量 */
	public int count;
	/** 是否是 模考 */
	public int status = DEFAULT_VALUE;

	public int paperType;
	public int paperLevel;
	public int paperNum;
	
	public int itemCount;
	
	public int paperId;
	public int paperListId;
	public String recordTitle;

	
	public PaperInfo() {
	}
	
	/**
	 * json must not be null. paperType, paperLevel, paperNum and itemCount are not read here and
	 * stay 0.
	 */
	public PaperInfo(JSONObject json) {

		// exportPaper/repeatExam need the user paper (pdid), createPaper the paper itself (paper_id)
		pdid = json.optInt("pdid");
		title = json.optString("title");
		paperId = json.optInt("paper_id");
		totalMinutes = json.optInt("answer_time");
		source = json.optString("source");
		yourScore = json.optInt("student_score");
		score = json.optString("score");
		passScore = json.optString("passscore");
		average = json.optString("average");
		maxScore = json.optInt("highest_score");
		count = json.optInt("num");
		status = json.optInt("isexam");
	}

	/**
	 * Always returns null, so string concatenation prints "null" for this object.
	 */
	@Override
	public final String toString() {

		return null;
	}

}
