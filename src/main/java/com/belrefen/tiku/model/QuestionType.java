package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionType {
	private String name;
	private String value;
	private int type;
	private int count;

	public QuestionType() {

	}

	/**
	 * @param name
	 *            题目类型的名字
	 * @param value
	 *            题目类型的value
	 */
	public QuestionType(String name, String value, int count) {
		// This delegates with type 0. The last argument is the count.
		this(name, value, 0, count);

	}

	public QuestionType(String name, String value, int type, int count) {
		super();
		this.name = name;
		this.value = value;
		this.type = type;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * This always returns four entries in the order single, multiple, judge, then the fourth type.
	 * A missing key gives an empty value string through optString.
	 */
	public static List<QuestionType> parseTypes(JSONObject jobj) {

		List<QuestionType> types = new ArrayList<QuestionType>();
		types.add(new QuestionType("单选题", jobj.optString("radio"), 1));
		types.add(new QuestionType("多选题", jobj.optString("multi"), 2));
		types.add(new QuestionType("判断题", jobj.optString("judge"), 3));
		types.add(new QuestionType("不定项", jobj.optString("comprehensive"), 5));
		return types;
	}
}
