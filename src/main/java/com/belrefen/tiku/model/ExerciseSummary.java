package com.belrefen.tiku.model;

import org.json.JSONObject;

public final class ExerciseSummary {
	public static final byte TYPE_TOTAL = 0;
	public static final byte TYPE_WRONG = 1;
	public static final byte TYPE_FAVORITE = 2;
	public int sortKey;
	public int sortIndex;
	public boolean isExpanded;
	public int position;
	public boolean selected;
	public boolean isChecked;
	private byte type;
	public boolean isOpen;
	public boolean isLoaded;

	private String itemId;
	private String title;
	private String remark;

	private int totalNum;
	private int examRate;
	private int doneRate;
	private int finishedNum;
	private int favNum;
	private int wrongNum;

	/**
	 * Each field is read with a default, so a missing or non-numeric value leaves only that field
	 * at 0.
	 */
	public ExerciseSummary(JSONObject obj, int index, byte typeId) {
		isExpanded = false;
		position = index;
		selected = false;
		type = typeId;
		isLoaded = false;
		try {
			itemId = obj.optString("icid");
			title = obj.optString("title");
			totalNum = obj.optInt("num");
			examRate = obj.optInt("exam_rate");
			doneRate = obj.optInt("alread_do_rate");

			// A missing "finum" leaves finishedNum at 0 without affecting the other counts.
			String temp = obj.optString("finum", null);
			if (temp == null) {
				finishedNum = 0;
			} else {
				finishedNum = obj.optInt("finum");
			}

			// Each count is read on its own, so a non-numeric "fanum" does not affect "wrnum".
			favNum = obj.optInt("fanum");
			wrongNum = obj.optInt("wrnum");
		} catch (Exception e) {
		}
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getRemark() {
		return remark;
	}

	public final int getTotalNum() {
		return totalNum;
	}

	public final int getFinishedNum() {
		return finishedNum;
	}

	/**
	 * This is false only for TYPE_TOTAL.
	 */
	public final boolean hasType() {
		return type != 0;
	}

	public int getExamRate() {
		return examRate;
	}

	public int getDoneRate() {
		return doneRate;
	}

	/**
	 * TYPE_WRONG gives wrongNum and TYPE_FAVORITE gives favNum. TYPE_TOTAL and any other value
	 * fall back to totalNum.
	 */
	public final int getCountByType() {
		switch (type) {
		case 1:
			return wrongNum;
		case 2:
			return favNum;
		}
		return totalNum;
	}

	@Override
	public final String toString() {
		return null;
	}

	public final void toggleSelected() {
		selected = !selected;
	}
}
