package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's page and session hooks (the SDK can't be had here).
 * It records nothing and sends nothing.
 */
public class c {

	/** page start */
	public static void a(String page) {
	}

	/** page end */
	public static void b(String page) {
	}

	/** activity paused */
	public static void a(Context context) {
	}

	/** activity resumed */
	public static void b(Context context) {
	}

	/** global switch of the SDK */
	public static void e(boolean enabled) {
	}
}
