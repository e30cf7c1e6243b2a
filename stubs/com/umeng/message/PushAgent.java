package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK: no push service is reached; the device is registered at once
 * under a local id, so the splash's wait for the registration ends.
 */
public class PushAgent {

	private static PushAgent instance;

	private final Context context;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void setDebugMode(boolean debug) {
	}

	public String getRegistrationId() {
		return UmengRegistrar.getRegistrationId(context);
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}
}
