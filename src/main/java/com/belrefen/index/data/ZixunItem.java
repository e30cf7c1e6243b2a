package com.belrefen.index.data;

/**
 * 资讯条目: one news item of the list, or the full item of the detail request.
 */
public class ZixunItem {

	private String id;
	private String title;
	private String summary;
	private String url;
	private String content;
	private String picUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * 外链地址, empty when the item opens the detail screen
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * HTML body
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCoverUrl() {
		return picUrl;
	}

	public void setCoverUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
