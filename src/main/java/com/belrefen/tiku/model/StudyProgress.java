/*
 * Holds one note on a question: ids, the author's nickname and avatar, content, type, public and
 * collected flags, a collect count, ownership and the posting time in seconds. Apart from plain
 * getters and setters, hasContent tests the content, incrementCount raises the count and
 * toggleFlag flips the collected flag.
 */
package com.belrefen.tiku.model;

/**
 * 题目笔记
 */
public class StudyProgress {

	private int itemId;
	private int noteId;
	private int collectCount;
	/** 昵称 */
	private String nickname;
	private boolean collected;
	/** 是否公开 */
	private boolean publicNote;
	/** 笔记类型 */
	private int type;
	/** 内容 */
	private String content;
	private String avatar;
	private boolean own;
	/** 发表时间（秒） */
	private long regDate;
	private int studentId;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int count) {
		this.collectCount = count;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String name) {
		this.nickname = name;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean flag) {
		this.collected = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPublic() {
		return publicNote;
	}

	public void setPublic(boolean pub) {
		this.publicNote = pub;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns false for null or empty content and true for any other text, including whitespace
	 * only.
	 */
	public boolean hasContent() {
		return content != null && content.length() > 0;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String url) {
		this.avatar = url;
	}

	public boolean isOwn() {
		return own;
	}

	public void setOwn(boolean own) {
		this.own = own;
	}

	public long getRegDate() {
		return regDate;
	}

	public void setRegDate(long regDate) {
		this.regDate = regDate;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	/**
	 * Changes only the count and leaves collected as it is, so callers keep the count and the flag
	 * in step themselves.
	 */
	public void incrementCount(){
		collectCount++;
	}
	
	/**
	 * Flips only the collected flag; collectCount is left unchanged.
	 */
	public void toggleFlag(){
		collected = !collected;
	}
}
