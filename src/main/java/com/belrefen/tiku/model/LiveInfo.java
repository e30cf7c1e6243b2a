/*
 * Holds one live session's data in public fields, refreshed in place by updateFrom from a JSON
 * object, and formats its start and end times for display. updateFrom overwrites every field
 * except remark, so a missing key resets a field to empty, 0 or false rather than keeping the old
 * value.
 */
package com.belrefen.tiku.model;

import com.belrefen.common.util.DateUtils;

import org.json.JSONObject;

public class LiveInfo {
	public long liveId;
	public String title;
	public int countBespeak;
	public int inLiveCount;
	public String summary;
	public String teacherName;
	public long startTime;
	public long endTime;
	public String imgUrl;
	public String subjectName;
	public String projectName;
	public int nowStatus;
	public String vid;
	public boolean isPastLive;
	public boolean isBuy;
	public boolean isSeries;
	public boolean needPay;
	public String remark;
	public double price;

	public void updateFrom(JSONObject json) {
		countBespeak = json.optInt("countBespeak");
		nowStatus = json.optInt("nowStatus");
		startTime = json.optLong("startTime");
		endTime = json.optLong("endTime");
		teacherName = json.optString("teacherName");
		title = json.optString("title");
		liveId = json.optLong("liveId");
		imgUrl = json.optString("imgUrl");
		projectName = json.optString("projectName");
		subjectName = json.optString("subjectName");
		summary = json.optString("summary");
		vid = json.optString("vid");
		// A missing "isnewlive" reads as 0, so it marks the session as past; the three flags below
		// need an exact 1 to be true.
		isPastLive = 0 == json.optInt("isnewlive");
		inLiveCount = json.optInt("countInlive");
		needPay = 1 == json.optInt("isNeedPay");
		// A missing or non-numeric price gives NaN, not 0.
		price = json.optDouble("price");
		isBuy = 1 == json.optInt("isBuy");
		isSeries = 1 == json.optInt("isseries");
	}

	/**
	 * Passes startTime and endTime to two different DateUtils formatters and joins the results
	 * with '-'.
	 */
	public final String getTimeRange() {
		StringBuffer sb = new StringBuffer();
		sb.append(DateUtils.formatUnixSecondsToMinute(startTime));
		sb.append('-');
		sb.append(DateUtils.formatUnixSecondsShort(endTime));
		return sb.toString();
	}
}
