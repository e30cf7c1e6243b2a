package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's custom events: nothing is sent.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String event, Map<String, String> params) {
	}

	public static void onEventValue(Context context, String event, Map<String, String> params, int value) {
	}
}
