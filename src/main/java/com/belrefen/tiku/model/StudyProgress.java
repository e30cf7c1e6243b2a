package com.belrefen.tiku.model;

/**
 * 学习进度
 */
public class StudyProgress {

	private int chapterId;
	private int sectionId;
	private int count;
	/** 章节名称 */
	private String name;
	private boolean flag;
	private boolean finished;
	/** 进度 */
	private int progress;
	/** 名称 */
	private String title;
	private String url;
	private boolean enabled;
	/** 进度更新时间 */
	private long updatedAt;

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	/**
	 * No upper bound; past Integer.MAX_VALUE the count wraps to a negative value.
	 */
	public void incrementCount(){
		count++;
	}
	
	/**
	 * Two calls restore the original value.
	 */
	public void toggleFlag(){
		flag = !flag;
	}
}
