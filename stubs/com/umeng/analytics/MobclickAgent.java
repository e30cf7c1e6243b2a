package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's custom events and its page and session hooks: nothing is
 * recorded or sent.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String event, Map<String, String> params) {
	}

	public static void onEventValue(Context context, String event, Map<String, String> params, int value) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
