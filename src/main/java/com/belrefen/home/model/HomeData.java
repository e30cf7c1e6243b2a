/*
 * Turns the home page JSON text into counters, flags, an array of module entries and optional
 * reading, mock and purchase details. parse builds a fresh instance and reads scalar keys with the
 * opt methods, so missing keys become 0, false or an empty string. It then fills the module array
 * and the other_module section. A JSONException anywhere in parse makes it return null.
 */
package com.belrefen.home.model;

import com.belrefen.tiku.model.ModuleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeData {
	private int countdownData;
	private String appStatus;

	private int itemNum;
	private boolean isSign;
	private int signNum;
	private int yhqNum;
	private int systemMessageNum;
	private String bdPic;
	/** 推送直播设置状态 */
	private boolean pushLiveSet;
	private int accuracy;
	private String buyUrl;
	/** 客服QQ */
	private String serviceQq;

	private ModuleInfo[] modules;

	private ModuleInfo readingModule;
	private ModuleInfo mockModule;

	/**
	 * Absent keys leave defaults. For example {"is_sign":1} gives isSign true, itemNum 0,
	 * appStatus "", modules null and null reading, mock and buy fields.
	 */
	public static final HomeData parse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			HomeData home = new HomeData();
			home.setCountdownData(json.optInt("countdown_data"));
			home.setAppStatus(json.optString("app_status"));

			home.setItemNum(json.optInt("item_num"));
			// Flags come from exact comparisons: is_sign must equal 1, while push_live_set must
			// equal 2 for pushLiveSet to be true. Any other number, or a missing key, gives false.
			home.setSignIn(json.optInt("is_sign") == 1);
			home.setSignNum(json.optInt("sign_num"));
			home.setYhqNum(json.optInt("yhq_num"));
			home.setSystemMessageNum(json.optInt("system_message_num"));
			home.setBdPic(json.optString("bdpic"));
			home.setPushLiveSet(json.optInt("push_live_set") == 2);
			home.setServiceQq(json.optString("service_qq"));
			// accuracy has no setter, so it is assigned directly, as are modules, readingModule,
			// mockModule and buyUrl below.
			home.accuracy = json.optInt("accuracy");

			// 模块列表信息
			JSONArray modules = json.optJSONArray("module");
			// An absent or empty module array leaves modules null rather than zero-length, so
			// callers of getModules must check for null. A non-object element makes optJSONObject
			// return null, which is handed to ModuleInfo.fromJsonList as it is.
			if (modules != null && modules.length() > 0) {
				int len = modules.length();
				home.modules = new ModuleInfo[len];
				for (int i = 0; i < len; i++) {
					home.modules[i] = ModuleInfo.fromJsonList(modules.optJSONObject(i));
				}
			} else {
				home.modules = null;
			}

			// 其他模块信息
			JSONObject otherModule = json.optJSONObject("other_module");
			// reading, mock and go_vip are each optional and handled on their own, and a missing
			// one leaves its field null. buyUrl becomes the empty string when go_vip exists
			// without buy_url.
			if (otherModule != null) {
				JSONObject readJson = otherModule.optJSONObject("reading");
				if (readJson != null) {
					home.readingModule = new ModuleInfo(readJson);
				}
				JSONObject mockJson = otherModule.optJSONObject("mock");
				if (mockJson != null) {
					home.mockModule = new ModuleInfo(mockJson);
				}
				JSONObject buyJson = otherModule.optJSONObject("go_vip");
				if (buyJson != null) {
					home.buyUrl = buyJson.optString("buy_url");
				}
			}
			return home;
		} catch (JSONException e) {
		}
		return null;
	}

	public int getCountdownData() {
		return countdownData;
	}

	public void setCountdownData(int countdownData) {
		this.countdownData = countdownData;
	}

	public String getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(String appStatus) {
		this.appStatus = appStatus;
	}

	public int getItemNum() {
		return itemNum;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public int getSignNum() {
		return signNum;
	}

	public void setSignNum(int signNum) {
		this.signNum = signNum;
	}

	public boolean isSignIn() {
		return isSign;
	}

	public void setSignIn(boolean isSign) {
		this.isSign = isSign;
	}

	public int getYhqNum() {
		return yhqNum;
	}

	public void setYhqNum(int yhqNum) {
		this.yhqNum = yhqNum;
	}

	public int getSystemMessageNum() {
		return systemMessageNum;
	}

	public void setSystemMessageNum(int systemMessageNum) {
		this.systemMessageNum = systemMessageNum;
	}

	public String getBdPic() {
		return bdPic;
	}

	public void setBdPic(String bdPic) {
		this.bdPic = bdPic;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public boolean isPushLiveSet() {
		return pushLiveSet;
	}

	public void setPushLiveSet(boolean pushLiveSet) {
		this.pushLiveSet = pushLiveSet;
	}

	public String getServiceQq() {
		return serviceQq;
	}

	public void setServiceQq(String serviceQq) {
		this.serviceQq = serviceQq;
	}

	public ModuleInfo[] getModules() {
		return modules;
	}

	public ModuleInfo getReadingModule() {
		return readingModule;
	}

	public ModuleInfo getMockModule() {
		return mockModule;
	}

	public String getBuyUrl() {
		return buyUrl;
	}

	@Override
	public String toString() {
		// Always returns an empty string, so printing a HomeData shows none of its fields.
		return "";
	}
}
