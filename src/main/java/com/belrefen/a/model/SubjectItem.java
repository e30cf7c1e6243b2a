/*
 * Holds one subject (id, name and an availability flag) and turns a JSON array of subject objects
 * into a list of them.
 */
package com.belrefen.a.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业
 * 
 */
public class SubjectItem {
	
	/**
	 * 专业ID
	 */
	private int subjectId;
	
	/**
	 * 专业名称
	 */
	private String subjectName;
	
	/**
	 * 是否可用
	 */
	private boolean canUse;
	
	public SubjectItem(){
		
	}
	
	/**
	 * Subjects built this way start unavailable; the no-arg constructor leaves id 0, a null name
	 * and canUse false.
	 */
	public SubjectItem(int id,String name){
		subjectId = id;
		subjectName = name;
		canUse = false;
	}
	
	public int getSubjectId() {
		return subjectId;
	}
	
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	
	public String getSubjectName() {
		return subjectName;
	}

	public boolean isCanUse() {
		return canUse;
	}

	public void setCanUse(boolean canUse) {
		this.canUse = canUse;
	}

	/**
	 * 获取专业列表
	 * 
	 * @param json
	 */
	public static List<SubjectItem> parseList(String json) {
		// A malformed JSON array, or an element that is not an object, makes the method return
		// null, while "[]" gives an empty list. Missing keys fall back to 0 and "". canUse is true
		// only for the exact lowercase string "y", so "Y" or "yes" give false.
		List<SubjectItem> list = new ArrayList<SubjectItem>();
		try {
			JSONArray jarr = new JSONArray(json);
			if (null != jarr) {
				int len = jarr.length();
				for (int i = 0; i < len; i++) {
					JSONObject order = jarr.getJSONObject(i);
					SubjectItem item = new SubjectItem();
					item.subjectId = order.optInt("subject_id");
					item.subjectName = order.optString("subject_name");
					item.canUse = "y".equals(order.optString("can_use"));
					list.add(item);
				}
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
	

}
