/*
 * Reads and writes boolean flags in the app's default SharedPreferences, with the flag keys kept
 * as shared constants.
 */
package com.belrefen.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * SharedPreferences读写工具类，用来读写布尔型<br>
 * 采用SharedPreferences.Editor.apply()方法，使文件写入与内存更新分离，保证与界面的交互不会被阻塞<br>
 */
public class PrefUtil {
	private PrefUtil(){}

	public static final String KEY_OPEN_PUSH = "open_push";
	public static final String KEY_FIRST_INTO_INDEX = "first_into_index";
	public static final String KEY_FIRST_DO_QUESTION = "first_do_question";

	/**
	 * Same as getBoolean(context, key, false).
	 */
	public static final boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static final boolean getBoolean(Context context, String key,
                                            boolean defaultValue) {
		// Returns defaultValue when the key has never been written.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
	}

	public static final void putBoolean(Context context, String key, boolean value) {
		// apply() updates the in-memory values at once and writes the file in the background, so a
		// following getBoolean already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).apply();
	}

}
