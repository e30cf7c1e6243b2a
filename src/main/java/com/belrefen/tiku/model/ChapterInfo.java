/*
 * Plain holder for a chapter's name, count, url and description, filled only through setters;
 * fields start null or 0.
 */
package com.belrefen.tiku.model;

public class ChapterInfo {
	private String name;
	private int count;
	private String url;
	private String desc;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
