/*
 * Describes a question type by display name, value, colour and numeric code; parseTypes builds the
 * fixed list of four types from a JSON object.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionType {
	private String name;
	private String value;
	private int color;
	private int code;

	/**
	 * Leaves name and value null and colour and code at 0 until the setters run.
	 */
	public QuestionType() {

	}

	/**
	 * @param name
	 *            题目类型的名字
	 * @param value
	 *            题目类型的value
	 */
	public QuestionType(String name, String value, int code) {
		// This delegates with colour 0.
		this(name, value, 0, code);

	}

	public QuestionType(String name, String value, int color, int code) {
		super();
		this.name = name;
		this.value = value;
		this.color = color;
		this.code = code;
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

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Always returns four entries with codes 1, 2, 3 and 5 in that order, each with colour 0. Each
	 * value is the string under its key, or an empty string when the key is missing. A null jobj
	 * throws NullPointerException.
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
