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
	 * All fields are parsed in one try block. Any exception stops parsing there and leaves the
	 * remaining fields at 0 or null.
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

			// getString throws when "finum" is missing, which jumps to the catch and leaves
			// finishedNum, favNum and wrongNum at 0.
			String temp = obj.getString("finum");
			if (temp == null) {
				finishedNum = 0;
			} else {
				finishedNum = Integer.parseInt(obj.getString("finum"));
			}

			// A non-numeric "fanum" throws before "wrnum" is read, so wrongNum also stays 0.
			favNum = Integer.parseInt(obj.getString("fanum"));
			wrongNum = Integer.parseInt(obj.getString("wrnum"));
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
