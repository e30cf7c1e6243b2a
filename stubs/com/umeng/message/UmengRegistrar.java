package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push registration: the device id is a local one made from the package name.
 */
public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "local-" + context.getPackageName();
	}
}
