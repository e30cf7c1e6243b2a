package com.belrefen.util;

import android.app.Activity;
import android.content.Context;

import com.belrefen.home.fragment.UpdateVersionFragment;
import com.belrefen.home.request.VersionRequest;
import com.belrefen.util.http.RequestContext;

/**
 * Process-wide holder for the version-check request and its rate-limit timestamps; obtain it
 * through getInstance().
 */
public class RequestManager {

	public static final int SLOT_FIRST = 0;
	public static final int SLOT_SECOND = 1;
	public static final int SLOT_THIRD = 2;
	public static final int SLOT_FOURTH = 3;
	public static final int SLOT_COUNT = 4;
	public static final short PROTOCOL_MAGIC = 3838;
	private static RequestManager instance;
	private Context context;
	private long[] timestamps;
	public VersionRequest versionRequest;
	public int serverVersionCode;
	public int updateType;
	public boolean updateAvailable;
	public String versionTitle;
	public String versionInfo;
	public String apkUrl;
	public boolean refreshing;

	private RequestManager() {
		updateAvailable = false;

		long time = System.currentTimeMillis();
		// SLOT_COUNT (4) sizes the array. Slots 0 to 2 start at construction time, so isTimeout on
		// them fails for the first 15 minutes. Slot 3 starts at 0, so it passes on its first
		// check.
		timestamps = new long[SLOT_COUNT];
		timestamps[SLOT_FIRST] = time;
		timestamps[SLOT_SECOND] = time;
		timestamps[SLOT_THIRD] = time;
	}

	public final RequestManager setContext(Context context) {
		if (context == null) {
			this.context = null;
			return instance;
		}
		// Keeps the application context so the singleton holds no Activity.
		this.context = context.getApplicationContext();
		return instance;
	}
	/**
	 * returns the single instance, creating it on the first call
	 * 
	 * @return instance of RequestManager
	 */
	public static RequestManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				instance = new RequestManager();
				return instance;
			}
		}
		return instance;
	}

	public void checkVersion() {
		versionRequest = new VersionRequest(null, (short) 0, context);
		versionRequest.start();
	}

	public void checkVersion(RequestContext hook, short what) {
		versionRequest = new VersionRequest(hook, what, context);

		versionRequest.start();
	}

	public void showUpdateDialog(Activity activity) {
		updateAvailable = false;

		UpdateVersionFragment.showUpdateDialog(activity);
	}

	/**
	 * @param enable
	 *            true - enable the interval lock; false - disable the interval
	 *            lock
	 */
	public final void setTimestamp(int pos, boolean enable) {
		if (enable) {
			timestamps[pos] = System.currentTimeMillis();
		} else {
			timestamps[pos] = 0L;
		}
	}

	/**
	 * check if the service call whether can be executed after the method return
	 * 
	 * @param pos
	 *            one of SLOT_FIRST, SLOT_SECOND, SLOT_THIRD
	 * @return true - call is allow; false - call is refused
	 */
	public final boolean isTimeout(int pos) {
		boolean result = false;
		final long CURRENT_TIME = System.currentTimeMillis();
		// 15 * 60 * 1000 = 900,000 ms. A true result also restamps the slot, so each slot passes
		// at most once per 15 minutes. setTimestamp(pos, false) zeroes the slot so the next check
		// passes.
		final int TIME_INTERVAL = 15 * 60 * 1000;

		if ((CURRENT_TIME - timestamps[pos]) > TIME_INTERVAL) {
			timestamps[pos] = CURRENT_TIME;
			result = true;
		}

		return result;
	}
}
