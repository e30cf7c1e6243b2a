package com.belrefen.zhibo.model;

import com.belrefen.common.util.DateUtils;

import org.json.JSONObject;

/**
 * One live course of the live list, its detail, its series and the course orders. Several facts
 * are read under two names (set from the question bank's live info under one, read by the detail
 * under the other); the JSON constructor fills both.
 */
public class LiveItem {

	public long liveId;
	public int id;
	public String title;
	public String teacherName;
	public String teacher;
	public String remark;
	public String projectName;
	public String subjectName;
	public String summary;
	public String introduction;
	public String vid;
	public String coverUrl;
	public String replayInfo;
	public String path;
	public String url;
	public String userName;
	public String liveUrl;
	public String configXmlUrl;
	public String baseUri;
	public String inLiveCount;
	public String projectId;
	public String subjectId;

	public int countBespeak;
	public int bookedCount;
	/** 1、2 即将开始，3 直播中，4 回放，5 已结束，6 已预约，7 可预约 */
	public int nowStatus;
	public int liveStatus;
	public int status;
	/** 0 网页直播，其它为互动直播间 */
	public int liveType;
	/** 2 由直播地址进入会议 */
	public int joinType;

	/** unix 秒 */
	public long startTime;
	public long endTime;
	public long duration;

	public double price;

	public boolean needPay;
	public boolean buyable;
	public boolean isBuy;
	public boolean bought;
	public boolean isSeries;
	public boolean hasSeries;

	private boolean booked;

	private String token;

	public LiveItem() {
	}

	public LiveItem(JSONObject json) {
		liveId = json.optLong("liveId");
		id = (int) liveId;
		title = json.optString("title");
		teacher = teacherName = json.optString("teacherName");
		remark = json.optString("remark");
		projectName = json.optString("projectName");
		subjectName = json.optString("subjectName");
		introduction = summary = json.optString("summary");
		vid = json.optString("vid");
		coverUrl = json.optString("imgUrl");
		replayInfo = json.optString("replayInfo", null);
		path = json.optString("path");
		url = json.optString("url");
		token = json.optString("token");
		inLiveCount = json.optString("countInlive");
		projectId = json.optString("projectId");
		subjectId = json.optString("subjectId");
		bookedCount = countBespeak = json.optInt("countBespeak");
		status = liveStatus = nowStatus = json.optInt("nowStatus");
		liveType = json.optInt("liveType");
		joinType = json.optInt("joinType");
		startTime = json.optLong("startTime");
		endTime = json.optLong("endTime");
		duration = json.optLong("duration");
		price = json.optDouble("price", 0);
		buyable = needPay = 1 == json.optInt("isNeedPay");
		bought = isBuy = 1 == json.optInt("isBuy");
		hasSeries = isSeries = 1 == json.optInt("isseries");
		booked = status == 6;
	}

	public void setBooked(boolean booked) {
		this.booked = booked;
	}

	public boolean isBooked() {
		return booked;
	}

	/**
	 * The start in the fuller format and the end in the short one, joined by '-'.
	 */
	public String getTimeText() {
		return DateUtils.formatUnixSecondsToMinute(startTime) + '-' + DateUtils.formatUnixSecondsShort(endTime);
	}

	public String getTime() {
		return getTimeText();
	}

	/**
	 * The live id, sent as live_id when the replay's key is requested.
	 */
	public int getEndOffset() {
		return (int) liveId;
	}

	public String getToken() {
		return token;
	}
}
