/*
 * Keeps process-wide environment values in static fields: density, version name and code, channel
 * and a cached subject list. initialize(context) fills density and the version values. Until it
 * runs they stay 0 and "". A lazily created instance holds only the enabled flag.
 */
package com.belrefen.common.util;

import android.content.Context;

import com.belrefen.a.model.SubjectItem;

import java.util.List;

public final class AppEnvironment {

	/* 单例 */
	private static AppEnvironment instance = null;

	/* 屏幕密度 */
	public static float density;

	/* 软件版本号 */
	public static String versionName = "";
	public static int versionCode = 0;

	public static String channel = "";

	public static final AppEnvironment getInstance() {
		if (null == instance) {
			instance = new AppEnvironment();
		}

		return instance;
	}

	/**
	 * After release, the next getInstance() builds a fresh instance, so enabled is true again.
	 */
	public static final void releaseInstance() {
		if (null != instance) {
			instance = null;
		}
	}

	
	public static List<SubjectItem> cachedSubjects;

	public static final void initialize(Context context) {
		// A null context leaves the previous values untouched.
		if (null != context) {
			density = context.getResources().getDisplayMetrics().density;
			versionName = CommonUtil.getVersionName(context);
			versionCode = CommonUtil.getVersionCode(context);
		}
	}

	/* 其它环境状态存放 */
	public boolean enabled = true;

	

}
