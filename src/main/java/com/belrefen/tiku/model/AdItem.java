/*
 * Holds one advertisement entry read from a JSON object and exposes each value through a getter
 * and setter.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

public class AdItem {
	private String title;// 广告标题
	private int adType;// 广告样式
	private String picUrl;// 广告图
	private int subjectId;// 科目Id
	private String linkUrl;// 链接
	private int adTypeId;// 广告标识
	private long startTime;// 开始时间
	public static final int DEFAULT_AD_TYPE = 3;
	
	/**
	 * Keys differ from field names, for example picUrl comes from "picurl" and startTime from
	 * "starttime". The opt methods never throw on a missing key: they leave a string empty and a
	 * number at 0. A null item throws NullPointerException on the first read.
	 */
	public AdItem(JSONObject item) {
		title = item.optString("title");
		adType = item.optInt("ad_type");
		picUrl = item.optString("picurl");
		subjectId = item.optInt("subject_id");
		linkUrl = item.optString("linkurl");
		adTypeId = item.optInt("ad_type_id");
		startTime = item.optLong("starttime");
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getAdTypeId() {
		return adTypeId;
	}

	public void setAdTypeId(int adTypeId) {
		this.adTypeId = adTypeId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
