/*
 * Holds one knowledge-point category: an id, a title, two rate values, a count and a checked flag,
 * each with a plain getter and setter. It is Serializable, and toString prints every field except
 * checked.
 */
package com.belrefen.tiku.model;

import java.io.Serializable;

/**
 * 出题的知识点分类
 */
public class Category implements Serializable{
	
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 3447108166929597986L;
	
	private int icid;
	private String title;
	private int examRate;
	private int rate;
	private int num;
	/**
	 * Set only through setChecked and left out of toString.
	 */
	private boolean checked;

	public int getIcid() {
	
		return icid;
	}

	
	public void setIcid(int icid) {
	
		this.icid = icid;
	}

	
	public String getTitle() {
	
		return title;
	}

	
	public void setTitle(String title) {
	
		this.title = title;
	}

	
	public int getExamRate() {
	
		return examRate;
	}

	
	public void setExamRate(int rate) {
	
		this.examRate = rate;
	}

	
	public int getRate() {
	
		return rate;
	}

	
	public void setRate(int rate) {
	
		this.rate = rate;
	}

	
	public int getNum() {
	
		return num;
	}

	
	public void setNum(int num) {
	
		this.num = num;
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	public boolean isChecked(){
		return checked;
	}
	
	@Override
	public String toString() {
		return "Cat [icid=" + icid + ", title=" + title + ", examRate=" + examRate + ", rate=" + rate + ", num=" + num + "]";
	}
}
