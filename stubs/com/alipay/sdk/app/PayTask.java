package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (not available outside Alipay's download page). No money
 * moves: it answers "not paid" (6001, cancelled by the user) unless a test's own call to
 * {@link #payNext()} makes the next payment succeed (9000). The last order string it was handed is
 * kept, so a test can post the provider's notification to its notify_url.
 */
public class PayTask {

	private static boolean payNext;
	/** the order string of the last pay() */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** makes the next pay() succeed, as if the user paid */
	public static synchronized void payNext() {
		payNext = true;
	}

	public String pay(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		synchronized (PayTask.class) {
			if (payNext) {
				payNext = false;
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			}
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** no Alipay account is signed in on this machine */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "15.0.0-stub";
	}
}
