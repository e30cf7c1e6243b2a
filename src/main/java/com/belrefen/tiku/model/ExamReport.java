/*
 * Holds an exam report: the recommended course, report time, score, item total, accuracy, two
 * suggestion texts, and two lists, one of per-chapter scores and one of knowledge-category
 * results. The nested ChapterScore and KnowledgeItem read their fields from a JSONObject with opt
 * getters, so a missing key gives 0, an empty string or NaN. getChapterScores, getChapterTimes and
 * getCategoryRates flatten the lists into arrays in list order, and return null when the list is
 * empty.
 */
package com.belrefen.tiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamReport implements Serializable{

	private static final long serialVersionUID = 5273496875762228239L;

	private boolean recommended; // 是否推荐课程
	private String courseName;
	private int courseId; // 推荐课程 id
	private String reportTime; // 报告时间

	/** 分数 */
	private float score;
	private int itemTotal;
	private int accuracyPercent;
	private String assessSuggest;
	private String studySuggest;

	/** 按照模块计算分数 */
	private List<ChapterScore> chapters = new ArrayList<ChapterScore>(5);
	/** 知识分类成绩统计 */
	private List<ExamReport.KnowledgeItem> categories = new ArrayList<ExamReport.KnowledgeItem>(6);
	
	public boolean isRecommended() {
	
		return recommended;
	}

	
	public void setRecommended(boolean recommended) {
	
		this.recommended = recommended;
	}

	public String getCourseName() {

		return courseName;
	}

	
	public void setCourseName(String courseName) {
	
		this.courseName = courseName;
	}

	public int getCourseId() {
	
		return courseId;
	}

	
	public void setCourseId(int courseId) {
	
		this.courseId = courseId;
	}

	
	public String getReportTime() {
	
		return reportTime;
	}

	
	public void setReportTime(String reportTime) {
	
		this.reportTime = reportTime;
	}

	
	public float getScore() {
	
		return score;
	}

	
	public void setScore(float score) {
	
		this.score = score;
	}

	
	public int getItemTotal() {
	
		return itemTotal;
	}

	
	public void setItemTotal(int itemTotal) {
	
		this.itemTotal = itemTotal;
	}

	
	public String getAssessSuggest() {
	
		return assessSuggest;
	}

	
	public void setAssessSuggest(String assessSuggest) {
	
		this.assessSuggest = assessSuggest;
	}

	
	public String getStudySuggest() {
	
		return studySuggest;
	}

	
	public void setStudySuggest(String studySuggest) {
	
		this.studySuggest = studySuggest;
	}

	
	public List<ChapterScore> getChapters() {
	
		return chapters;
	}

	
	/**
	 * The list passed here must not be null, because the array getters call size() on it.
	 */
	public void setChapters(List<ChapterScore> chapters) {
	
		this.chapters = chapters;
	}
	
	public List<ExamReport.KnowledgeItem> getCategories() {
		
		return categories;
	}

	
	public void setCategories(List<ExamReport.KnowledgeItem> categories) {
	
		this.categories = categories;
	}


	/**
	 * @return the accuracyPercent
	 */
	public int getAccuracyPercent() {
	
		return accuracyPercent;
	}


	/**
	 * @param accuracyPercent the accuracyPercent to set
	 */
	public void setAccuracyPercent(int accuracyPercent) {
	
		this.accuracyPercent = accuracyPercent;
	}

	/**
	 * Null chapters are dropped here, so every stored chapter can be read by the array getters.
	 */
	public void addChapter(ChapterScore chapter) {

		if (chapter != null) {
			chapters.add(chapter);
		}
	}
	
	/**
	 * Unlike addChapter, this does not check for null. getCategoryRates reads rate from every
	 * element, so entries must be non-null.
	 */
	public void addCategory(ExamReport.KnowledgeItem cat){
		categories.add(cat);
	}
	
	/**
	 * 返回章节分数数组
	 * @return
	 */
	public float[] getChapterScores() {

		float[] sr = null;
		if (chapters.size() == 0) {
			return sr;
		}
		int size = chapters.size();
		sr = new float[size];
		for (int i = 0; i < size; i++) {
			sr[i] = chapters.get(i).getScore();
		}
		return sr;
	}

	/**
	 * 章节修改时间, 与上面返回的分数一一对应
	 * @return
	 */
	public long[] getChapterTimes() {

		long[] ids = null;
		if (chapters.size() == 0) {
			return ids;
		}
		int size = chapters.size();
		ids = new long[size];
		for (int i = 0; i < size; i++) {
			ids[i] = chapters.get(i).getModifyDate();
		}
		return ids;
	}
	
	/**
	 * The outer class reads the nested private field rate directly. An item built from JSON
	 * without a rate key contributes NaN.
	 */
	public float[] getCategoryRates(){
		if(categories.isEmpty()){
			return null;
		}
		int size = categories.size();
		float[] rates = new float[size];
		for (int i = 0; i < size; i++) {
			rates[i] = categories.get(i).rate;
		}
		return rates;
	}

	public static class KnowledgeItem implements Serializable {

		private int id;
		private int knowledgeId;
		private float rate;
		private String title;
		private String definition;

		/**
		 * The json argument must be non-null. The keys are id, knowledge_id, title, rate and
		 * definition.
		 */
		public static KnowledgeItem fromJson(JSONObject json) {

			KnowledgeItem item = new KnowledgeItem();
			item.id = json.optInt("id");
			item.knowledgeId = json.optInt("knowledge_id");
			item.title = json.optString("title");
			// optDouble yields NaN for a missing or non-numeric rate, and the cast to float keeps
			// it NaN.
			item.rate = (float) json.optDouble("rate");
			item.definition = json.optString("definition");
			return item;
		}

		public int getId() {
		
			return id;
		}

		
		public void setId(int id) {
		
			this.id = id;
		}

		
		public int getKnowledgeId() {
		
			return knowledgeId;
		}

		
		public void setKnowledgeId(int knowledgeId) {
		
			this.knowledgeId = knowledgeId;
		}

		
		public float getRate() {
		
			return rate;
		}

		
		public void setRate(float rate) {
		
			this.rate = rate;
		}

		
		public String getTitle() {
		
			return title;
		}

		
		public void setTitle(String title) {
		
			this.title = title;
		}

		
		public String getDefinition() {
		
			return definition;
		}

		
		public void setDefinition(String definition) {
		
			this.definition = definition;
		}

	}

	public static class ChapterScore implements Serializable {

		private int pdid;
		private String title;
		private int itemCount;
		private int modifyDate;
		private float score;

		/**
		 * Leaves every field at its default, with a null title and zero counts.
		 */
		public ChapterScore() {

		}

		/**
		 * Uses the lower-case keys itemcount and modifydate. modifydate is read as an int even
		 * though getChapterTimes returns longs.
		 */
		public ChapterScore(JSONObject json) {

			pdid = json.optInt("pdid");
			title = json.optString("title");
			itemCount = json.optInt("itemcount");
			modifyDate = json.optInt("modifydate");
			score = (float) json.optDouble("score");
		}

		
		public int getPdid() {
		
			return pdid;
		}

		
		public void setPdid(int pdid) {
		
			this.pdid = pdid;
		}

		
		public String getTitle() {
		
			return title;
		}

		
		public void setTitle(String title) {
		
			this.title = title;
		}

		
		public int getItemCount() {
		
			return itemCount;
		}

		
		public void setItemCount(int itemCount) {
		
			this.itemCount = itemCount;
		}

		
		public int getModifyDate() {
		
			return modifyDate;
		}

		
		public void setModifyDate(int modifyDate) {
		
			this.modifyDate = modifyDate;
		}

		
		public float getScore() {
		
			return score;
		}

		
		public void setScore(float score) {
		
			this.score = score;
		}

	}

}
