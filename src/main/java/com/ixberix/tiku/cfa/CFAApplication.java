/*
 * Sets up process-wide services once, in a fixed order in onCreate, and keeps a static reference
 * to itself for getInstance. The steps are crash reporting behind a config flag, the environment,
 * analytics, the restored user, the channel read from assets, the push click handler and the
 * statistics server. The user is restored before sendUserStatistics runs, because that method
 * reads the student id and session from the same UserInfo singleton.
 */
package com.ixberix.tiku.cfa;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.util.AppConfig;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.SensorsAnalytics;
import com.belrefen.gdstatistic.StatisticManager;
import com.belrefen.gdstatistic.model.AppInfo;
import com.belrefen.gdstatistic.model.BaseInfo;
import com.ixberix.tiku.cfa.config.CrashHandler;
import com.ixberix.tiku.cfa.config.NotificationClickHandler;
import com.umeng.a.c;
import com.umeng.message.PushAgent;

import java.io.InputStream;

/**
 * cfa application
 * 
 */
public class CFAApplication extends Application {

	private static CFAApplication instance;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
		// be loaded by the rest of the startup code.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initPlaceholder();
		// Until this line runs, getInstance returns null.
		instance = this;
		// The crash handler is set up only when ENABLE_CRASH_REPORT is on, and ahead of the other
		// setup calls.
		if (AppConfig.ENABLE_CRASH_REPORT) {
			CrashHandler.getInstance().init(this);
		}
		AppEnvironment.initialize(this);
		SensorsAnalytics.initSensorsData(this);
		UserInfo.getInstance().restoreUser(this);
		// The channel is read after AppEnvironment.initialize and stored into
		// AppEnvironment.channel.
		loadChannel();
		c.e(false);
		PushAgent.getInstance(this).setNotificationClickHandler(new NotificationClickHandler());
		initStatistics();
		sendUserStatistics(UserInfo.getInstance());
	}

	private void initStatistics() {
		// StatisticManager.init has to run before postOnlineSpecial here and postBaseInfo in
		// sendUserStatistics. It always targets the Product server environment.
		StatisticManager.init(this, StatisticManager.ServerEnvironment.Product);
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(getString(R.string.gd_app_name));
		appInfo.setAppId("YOUR_APP_ID");
		StatisticManager.postOnlineSpecial(appInfo);
	}

	private void sendUserStatistics(UserInfo userInfo) {
		// A student id below 1, such as 0, posts nothing. An id of 1 or more sends one BaseInfo
		// record.
		if (userInfo.getStudentId() >= 1) {
			BaseInfo baseInfo = new BaseInfo();
			// The empty-string concatenation turns the numeric id into text, for example 42
			// becomes "42".
			baseInfo.setStudentId("" + userInfo.getStudentId());
			baseInfo.setSessionId(userInfo.getSessionId());
			baseInfo.setModelName("tiku");
			baseInfo.setCategoryName("service.example");
			baseInfo.setOperation("");
			baseInfo.setSourceName("android");
			StatisticManager.postBaseInfo(baseInfo);
		}
	}

	private void initPlaceholder() {
	}

	public static CFAApplication getInstance() {
		return instance;
	}

	/**
	 * 加载渠道名（assets/umeng）
	 */
	private void loadChannel() {
		try {
			// Reads at most 127 bytes in one read. trim() drops leading and trailing characters up
			// to a space, including the zero bytes left in the unfilled part of the buffer. Any
			// failure is only printed, and channel stays unset.
			InputStream is = getAssets().open("umeng");
			byte[] data = new byte[127];
			is.read(data);
			is.close();
			String key = new String(data).trim();
			com.umeng.analytics.AnalyticsConfig.setChannel(key);
			AppEnvironment.channel = key;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
