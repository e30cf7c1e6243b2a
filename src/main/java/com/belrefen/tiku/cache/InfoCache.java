/*
 * Caches per-item info text as files named after the item id under the app's disk cache, and
 * builds the request URL that fetches that text. It also provides static lookups that turn numeric
 * question types and true/false answer values into display text. saveInfo, readInfo and
 * isInfoFresh all resolve the same html/infos file, so isInfoFresh checks the age of exactly the
 * file that saveInfo writes and readInfo returns. The dir variants use a caller-chosen folder with
 * the same file naming.
 */
package com.belrefen.tiku.cache;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;

import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.FileUtils;
import com.belrefen.tiku.R;

import java.io.File;
import java.util.Map;

public class InfoCache {

	// cached info files expire after three days
	private final static long CACHE_EXPIRE_MS = 3L * 24 * 3600 * 1000;

	public final static String TITLE_KEY = "title";
	public final static String ANALYSIS_KEY = "analysis";

	/**
	 * Codes with no case, such as 0 or 6, return the empty string, and codes 5 and 7 share one
	 * label.
	 */
	public static String getTypeName(int type) {
		String typeName = "";
		switch (type) {
		case 1:
			typeName = "单选题";
			break;
		case 2:
			typeName = "多选题";
			break;
		case 3:
			typeName = "判断题";
			break;
		case 5:
			typeName = "不定项选择";
			break;
		case 7:
			typeName="不定项选择";
			break;
		case 4:
			typeName = "填空题";
		}

		return typeName;
	}

	/**
	 * Accepts only 1, 2, 3, 5 and 7, so type 4 has a label in getTypeName but is rejected here.
	 */
	public static boolean isValidType(int type) {
		int[] validTypes = { 1, 2, 3, 5, 7 };
		for (int validType : validTypes) {
			if (type == validType)
				return true;
		}
		return false;
	}

	/**
	 * Parallel arrays: the text at index i is shown for the value at index i, so both resources
	 * must list their entries in the same order and the text array must be at least as long.
	 */
	private static String[] judgeOptionTexts;
	private static String[] judgeOptionValues;

	public static String getJudgeOptionText(Context context, String value) {
		Resources res = context.getResources();
		// The arrays are loaded from resources on the first call and kept in static fields for
		// later calls. A value that matches nothing, including null, returns the empty string.
		if (judgeOptionTexts == null || judgeOptionTexts.length == 0) {
			judgeOptionTexts = res.getStringArray(R.array.tk_judge_option_text);
			judgeOptionValues = res.getStringArray(R.array.tk_judge_option_value);
		}

		for (int i = 0; i < judgeOptionValues.length; i++) {
			if (judgeOptionValues[i].equals(value))
				return judgeOptionTexts[i];
		}
		return "";
	}

	public static final String buildItemInfoUrl(int itemId, String key) {
		Map<String, String> param = new ArrayMap<String, String>();
		param.put("act", "getItemInfoByUrl");
		param.put("session_id", "");
		param.put("source", "34");
		param.put("item_id", itemId + "");
		// The token is signed over the same act name that is sent in the query, and session_id is
		// sent empty.
		param.put("token",
				UrlConfig.createSign(null, null, "getItemInfoByUrl"));
		param.put("type", key);
		return UrlConfig.rootUrl + CommonUtil.buildQueryString(param);
	}

	public static final boolean saveInfo(Context context, String info,
			int itemId) {
		return writeInfo(context, info, itemId);
	}

	public static final boolean isInfoFresh(Context context, int itemId) {
		File dir = FileUtils.getDiskCacheDir(context, "html/infos");
		File data = new File(dir, itemId + ".txt");
		// A file written two days ago is 172,800,000 ms old, which is under the 259,200,000 ms
		// limit, so it counts as fresh. A missing file is never fresh because of the exists check.
		return data.exists()
				&& System.currentTimeMillis() - data.lastModified() < CACHE_EXPIRE_MS;
	}

	private static final boolean writeInfo(Context context, String info,
			int itemId) {
		File dir = FileUtils.getDiskCacheDir(context, "html/infos");
		File data = new File(dir, itemId + ".txt");
		return FileUtils.writeTextFile(data, info);
	}

	public static final String readInfo(Context context, int itemId) {
		File dir = FileUtils.getDiskCacheDir(context, "html/infos");
		File data = new File(dir, itemId + ".txt");
		return FileUtils.readTextFile(data);
	}

	/**
	 * Files written here sit outside html/infos, so readInfo and isInfoFresh never see them. Read
	 * them back with readInfoFromDir and the same dir.
	 */
	public static final boolean saveInfoToDir(Context context, String info,
			String dir, int itemId) {
		File cacheDir = FileUtils.getDiskCacheDir(context, dir);
		File data = new File(cacheDir, itemId + ".txt");
		return FileUtils.writeTextFile(data, info);
	}

	public static final String readInfoFromDir(Context context, String dir,
			int itemId) {
		File cacheDir = FileUtils.getDiskCacheDir(context, dir);
		File data = new File(cacheDir, itemId + ".txt");
		return FileUtils.readTextFile(data);
	}

}
