/*
 * Records uncaught exceptions to a per-day log file before the process goes down. init must run
 * once with a context: it remembers the previous default handler and installs this singleton in
 * its place. On a crash, handleException prints the stack trace, refreshes the device-info map
 * from package data and the Build fields, then writes that map plus the trace and its cause chain
 * to a crash file. Because handleException returns false on every path, the crash then goes to the
 * previous handler whenever one existed. Only when none existed does this class sleep one second
 * and kill the process itself.
 */
package com.ixberix.tiku.cfa.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.belrefen.common.util.FileUtils;
import com.belrefen.common.util.LogUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Crash处理器。<br>
 * 拦截未被捕获的异常，并保存异常信息到文件。
 */
public class CrashHandler implements UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";

	//系统默认UncaughtExceptionHandler  
	private UncaughtExceptionHandler defaultHandler;

	private static CrashHandler instance;
	private Context appContext;

	/**
	 * Shared across crashes; each collection overwrites keys already present rather than clearing
	 * the map.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	/**
	 * Day-level pattern, so all crashes on one calendar day produce the same file name.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
			Locale.getDefault());

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 处理异常，如果未处理缺省处理器处理
		if (!handleException(ex) && defaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理    
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogUtil.logError(e.getMessage(), e);
			}

			// 退出程序    
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 处理异常并写入本地文件
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		ex.printStackTrace();

		//收集设备信息  
		collectDeviceInfo(appContext);

		//保存错误报告文件  
		saveCrashInfoToFile(ex);

		return false;
	}

	/**
	 * 收集设备参数信息
	 */
	public void collectDeviceInfo(Context context) {
		//获取应用程序版本号
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = (pi.versionName == null ? "null" : pi.versionName);
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (NameNotFoundException e) {
			LogUtil.logError("an error occured when collect package info, " + e, e);
		}

		//获取设备参数
		Field[] fields = Build.class.getDeclaredFields();
		// Each field is read on its own, so a field that fails is logged and skipped without
		// losing the rest. An instance field read with a null target is one such failure.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				LogUtil.logError("an error occured when collect crash info, " + e);
			}
		}
	}

	/**
	 * 保存错误信息到文件
	 */
	private void saveCrashInfoToFile(Throwable ex) {
		StringBuffer sb = new StringBuffer();

		// Writes one key=value line per device entry, in the map's iteration order, before the
		// traces.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each nested cause is printed on its own after the top trace, in addition to the Caused
		// by sections that printStackTrace already writes.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		try {
			String fileName = "crash-" + dateFormat.format(new Date()) + ".log";
			FileUtils.writeTextFile(new File(FileUtils.getDiskFilesDir(appContext, "crash"), fileName), sb.toString());
		} catch (Exception e) {
			LogUtil.logError("an error occured while writing file..." + e);
		}
	}

}
