/*
 * Holds one banner's id, link URL, picture URL, title and type, built through either constructor
 * or from a JSON object by fromJson. fromJson always produces a TYPE_URL banner, completes the
 * link address and copies the remaining keys. The setters let callers change any field afterwards.
 */
package com.belrefen.home.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class Banner {
	/** 链接 */
	public static final int TYPE_URL = 1;
	/** 原生 */
	public static final int TYPE_NATIVE = 2;

	private int id;
	private boolean isUrl;
	private String url;
	private String picUrl;
	private String title;
	private int type;

	public Banner(int type) {
		this.type = type;
	}

	public Banner(int type, String url, String picUrl) {
		this.type = type;
		this.url = url;
		this.picUrl = picUrl;
	}

	/**
	 * Returns null for a null object. Missing keys fall back to optInt's 0 and optString's empty
	 * string, so isUrl is false unless isurl is exactly 1.
	 */
	public static Banner fromJson(JSONObject json) {
		if (json != null) {
			Banner banner = new Banner(TYPE_URL);
			banner.setId(json.optInt("id"));
			int isurl = json.optInt("isurl");
			banner.setIsUrl(isurl == 1);
			String url = json.optString("url");
			// 补全缺少协议头的地址
			if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
				url = "http://" + url;
			}
			banner.setUrl(url);
			banner.setPicUrl(json.optString("pic_url"));
			banner.setTitle(json.optString("title"));
			return banner;
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isUrl() {
		return isUrl;
	}

	public void setIsUrl(boolean isUrl) {
		this.isUrl = isUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
