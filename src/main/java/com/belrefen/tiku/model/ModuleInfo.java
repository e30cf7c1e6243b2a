/*
 * Holds a module entry read from one of two JSON shapes. The constructor reads icid_module, title,
 * is_buy and status. fromJsonList reads icid_module, name as the title, and level.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

public class ModuleInfo{
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	//模块层级
	public static final int LEVEL_ONE = 1; //一级层级
	
	private int icid;
	private String title;
	private int level;

	private int status;
	private int isBuy;

	/**
	 * Leaves all fields at their defaults and is the starting point for fromJsonList.
	 */
	public ModuleInfo(){super();};

	public ModuleInfo(JSONObject json){
		super();
		if (json != null) {
			icid = json.optInt("icid_module");
			title = json.optString("title");
			isBuy = json.optInt("is_buy");
			status = json.optInt("status");
		}
	}

	/**
	 * Returns null for null input, whereas the constructor returns an empty object. Modules built
	 * here keep status and isBuy at 0; modules built by the constructor keep level at 0.
	 */
	public static ModuleInfo fromJsonList(JSONObject json){
		ModuleInfo moduleInfo = null;
		if (json != null) {
			moduleInfo = new ModuleInfo();
			moduleInfo.icid = json.optInt("icid_module");
			moduleInfo.title = json.optString("name");
			moduleInfo.level = json.optInt("level");
		}
		return moduleInfo;
	}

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "Module{" +
				"icid=" + icid +
				", title='" + title +
				", level=" + level +
				", status=" + status +
				", isBuy=" + isBuy +
				'}';
	}
}
