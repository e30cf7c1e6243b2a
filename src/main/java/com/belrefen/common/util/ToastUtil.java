/*
 * Shows centered short toasts from any thread by posting Runnables to a main-looper Handler. The
 * last toast, its text or resource id and the time it appeared are static, so every ToastUtil
 * instance shares one duplicate check: the same content within 2000 ms of the last shown toast is
 * dropped. The show methods record what to display and the Runnables read it when they run, so a
 * newer call before a post runs replaces the pending content.
 */
package com.belrefen.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast的封装<br>
 * 使用该类显示tost,自动将显示防在屏幕正中央<br>
 * 避免连续显示相同内容和频繁显示<br>
 * 可以在非UI线程直接调用该类的显示功能<br>
 *
 */
public class ToastUtil {

	private Context appContext;
	private final Handler mainHandler;
	private static Toast toast;
	/**
	 * Set when a toast actually appears, not when show is called, and shared by text and resource
	 * toasts.
	 */
	private static long lastShowTime;
	private static int lastResId;
	private static String lastText;

	public ToastUtil(Context context) {
		appContext = context.getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 显示字符串资源，2秒内相同资源不重复显示
	 */
	public void show(int resId) {
		// Example: show(R) at 0 ms appears, show(R) at 1500 ms is ignored, and show(R) at 2500 ms
		// appears again.
		if (resId == lastResId&& (System.currentTimeMillis() - lastShowTime) < 2000)
			return;
		if (toast != null)
			toast.cancel();
		lastResId = resId;
		// Removing before posting keeps at most one pending resource toast on this instance's
		// handler.
		mainHandler.removeCallbacks(showResRunnable);
		mainHandler.post(showResRunnable);
	}

	/**
	 * 显示文本，2秒内相同文本不重复显示
	 */
	public void show(String text) {
		// Unlike show(int), this does not cancel a toast already on screen.
		if (TextUtils.isEmpty(text))
			return;
		if (text.equals(lastText) && (System.currentTimeMillis() - lastShowTime) < 2000)
			return;
		lastText = text;
		mainHandler.removeCallbacks(showTextRunnable);
		mainHandler.post(showTextRunnable);
	}

	private Runnable showResRunnable = new Runnable() {
		@Override
		public void run() {
			toast = Toast.makeText(appContext, lastResId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		}
	};
	private Runnable showTextRunnable = new Runnable() {
		@Override
		public void run() {
			toast = Toast.makeText(appContext, lastText, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		}
	};

}
