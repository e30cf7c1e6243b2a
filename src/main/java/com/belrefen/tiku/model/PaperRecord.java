/*
 * Holds a practice record for one paper: its ids, title, project and subject ids, type, submit
 * time, status and a list of PaperDetail entries. Entries are appended with addDetail, and
 * getDetails returns the stored list itself, so changes made through it affect this record.
 * PaperDetail.fromJson builds each entry from JSON with opt getters: a missing numeric key reads
 * as 0 and a missing title as an empty string. The counts in a detail are stored as read; none is
 * derived from the others.
 */
package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 试卷练习记录
 */
public class PaperRecord implements Serializable{
	
	/**
	 * Changing this value makes records serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 5075853957738021976L;
	
	private int pdid;
	private int paperListId;
	private String title;
	private int projectId;
	private int type;
	private int subjectId;
	private long subTime;
	private int status;
	/**
	 * Starts empty and has no setter, so it is never null. addDetail also accepts null entries.
	 */
	private List<PaperDetail> details = new ArrayList<PaperDetail>(5);
	
	public int getPdid() {
		return pdid;
	}
	public void setPdid(int pdid) {
		this.pdid = pdid;
	}
	public void setPaperListId(int paperListId) {
	
		this.paperListId = paperListId;
	}
	public int getPaperListId(){
		return paperListId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	public long getSubTime() {
		return subTime;
	}
	public void setSubTime(long subTime) {
		this.subTime = subTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<PaperDetail> getDetails() {
		return details;
	}
	/**
	 * Appends in call order, so the details keep the order in which they were added.
	 */
	public void addDetail(PaperDetail d) {
		this.details.add(d);
	}
	
	
	/**
	 * One entry of a record, with its own ids, type, title, answer counts, score, timestamps,
	 * status and times value.
	 */
	public static class PaperDetail implements Serializable{
		
		private int paperDataLogId;
		private int paperDataId;
		private int type;
		private String title;
		private int totalNum;
		private int answered;
		private int correct;
		private int wrongNum;
		private int score;
		private long regDate;
		private long modifyDate;
		private int status;
		private int times;
		public int getPaperDataLogId() {
			return paperDataLogId;
		}
		public void setPaperDataLogId(int paperDataLogId) {
			this.paperDataLogId = paperDataLogId;
		}
		public int getPaperDataId() {
			return paperDataId;
		}
		public void setPaperDataId(int paperDataId) {
			this.paperDataId = paperDataId;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int getTotalNum() {
			return totalNum;
		}
		public void setTotalNum(int totalNum) {
			this.totalNum = totalNum;
		}
		public int getAnswered() {
			return answered;
		}
		public void setAnswered(int answered) {
			this.answered = answered;
		}
		public int getCorrect() {
			return correct;
		}
		public void setCorrect(int correct) {
			this.correct = correct;
		}
		public int getWrongNum() {
			return wrongNum;
		}
		public void setWrongNum(int wrongNum) {
			this.wrongNum = wrongNum;
		}
		public int getScore() {
			return score;
		}
		public void setScore(int score) {
			this.score = score;
		}
		public long getRegDate() {
			return regDate;
		}
		public void setRegDate(long regDate) {
			this.regDate = regDate;
		}
		public long getModifyDate() {
			return modifyDate;
		}
		public void setModifyDate(long modifyDate) {
			this.modifyDate = modifyDate;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public int getTimes() {
			return times;
		}
		public void setTimes(int times) {
			this.times = times;
		}
		
		/**
		 * The json argument must be non-null. regdate and modifydate are read with optLong, and
		 * all other numeric keys with optInt.
		 */
		public static PaperDetail fromJson(JSONObject json){
			PaperDetail d = new PaperDetail();
			d.paperDataLogId = json.optInt("paper_data_log_id");
			d.paperDataId = json.optInt("paper_data_id");
			d.type = json.optInt("type");
			d.title = json.optString("title");
			d.totalNum = json.optInt("totalnum");
			d.answered = json.optInt("answered");
			d.correct = json.optInt("correct");
			d.wrongNum = json.optInt("wrongnum");
			d.score = json.optInt("score");
			d.regDate = json.optLong("regdate");
			d.modifyDate = json.optLong("modifydate");
			d.status = json.optInt("status");
			d.times = json.optInt("times");
			return d;
		}
	}
}
