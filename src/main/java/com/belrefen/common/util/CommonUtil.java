/*
 * Static helpers shared across the app: input checks (phone, email, digits, blank strings),
 * network and package queries, date formatting from second-based timestamps, MD5 hex digests,
 * screen and view measurement, and intents that open QQ chats or the app store. The methods keep
 * no state, and many read from a Context through system services or resources. releaseRequest and
 * release work together to stop pending RequestThread work, and formatDateTime funnels into
 * formatDate. Failed intent launches end in a toast rather than an exception, while version
 * lookups fall back to an empty string or zero.
 */
package com.belrefen.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrefen.common.R;
import com.belrefen.util.http.RequestThread;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共方法类
 */

public class CommonUtil {
	/**
	 * Patterns for SimpleDateFormat as used by formatDate; HOUR_FORMAT yields only the two-digit
	 * hour, for example "14" for any time from 14:00 to 14:59.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String SHORT_DATE_TIME_FORMAT = "MM-dd HH:mm";
	public static final String HOUR_FORMAT = "HH";
	public static final String HOUR_MINUTE_FORMAT = "HH:mm";

	/**
	 * 手机号验证
	 *
	 * @param str
	 * @return 验证通过返回true
	 */
	public static boolean isMobileNumber(String str) {
		// Null and "" are rejected before the pattern runs, so the matcher never sees null.
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// Requires exactly 11 digits: a leading 1, a second character from the class, then nine
		// more digits; "13800000000" passes, while a 10-digit number or one with a +86 prefix
		// fails because matches() needs the whole string to fit.
		Pattern p = Pattern
				.compile("^1[3|4|5|7|8][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 邮箱验证
	 *
	 * @param str
	 * @return 验证通过返回true
	 */
	public static boolean isEmail(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 判断网络是否可用
	 */
	public static final boolean isNetworkAvailable(Context applicationContext) {
		boolean result = false;
		ConnectivityManager connMgr = null;
		// A null ConnectivityManager leaves result false instead of throwing.
		if (null != (connMgr = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE))) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			// The network must exist, report itself available and be in the CONNECTED state; a
			// network that is still connecting counts as unavailable.
			boolean tag = (info != null) && (info.isAvailable());
			if (tag && info.getState() == NetworkInfo.State.CONNECTED) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * build queryString with parameters
	 */
	public static final String buildQueryString(Map<String, String> params) {
		// Builds "?k1=v1&k2=v2&" and then drops the last character, so {a=1, b=2} gives "?a=1&b=2"
		// in the map's iteration order, and a null or empty map gives "" because the lone '?' is
		// removed. Keys and values are appended as they are.
		StringBuffer bufferString = new StringBuffer();
		bufferString.append('?');
		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {
				bufferString.append(key).append('=').append(params.get(key)).append('&');
			}
		}
		return bufferString.substring(0, bufferString.length() - 1);
	}

	/**
	 * 释放{@link RequestThread}
	 */
	public static final void releaseRequest(RequestThread requestThread) {
		// Accepts null, so callers can pass a field that was never assigned a request; the
		// callback is detached before cancel() is called.
		if (requestThread != null && !requestThread.isCancelled()) {
			requestThread.detachCallback();
			requestThread.cancel();
		}
	}

	/**
	 * 批量释放{@link RequestThread}
	 */
	public static final void release(Object... objects) {
		if (objects != null) {
			for (Object temp : objects) {
				// instanceof is false for null elements and for other types, so those arguments
				// are skipped without error and release(a, b, c) can take a mix of values.
				if (temp instanceof RequestThread) {
					releaseRequest((RequestThread) temp);
				}
			}
		}
	}

	/**
	 * 将秒级时间戳转换为完整的日期格式(yyyy-MM-dd HH:mm)
	 */
	public static String formatDateTime(long time) {
		// Expects seconds, not milliseconds; formatDate multiplies by 1000.
		return formatDate(time, DATE_TIME_FORMAT);
	}

	/**
	 * 将秒级时间戳转换为指定的日期格式
	 */
	@SuppressLint("SimpleDateFormat")
	public static final String formatDate(long time, String format) {
		// A new SimpleDateFormat is built on each call with the default locale and time zone; the
		// second-based input is scaled to milliseconds, so 3600 becomes 3,600,000 ms past the
		// epoch.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(time * 1000);
	}

	/**
	 * 打开QQ对话
	 */
	public static final void openQQChat(Context applicationContext, String number) {
		try {
			// The number is inserted into the mqqwpa URI as given; if no installed app handles the
			// intent, startActivity throws and the catch shows the install-QQ toast.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number + "&version=1";
			applicationContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Toast.makeText(applicationContext, R.string.please_install_qq, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 打开QQ客服对话窗口
	 */
	public static final void openQqService(Context applicationContext) {
		openQQChat(applicationContext, AppConstants.serviceQq);
	}

	/**
	 * 隐藏软键盘
	 */
	public static final void hideKeyboard(Activity activity) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// isActive() gates the call so nothing is attempted when no input method is active;
			// the decor view's token covers the whole window rather than one focused view.
			if (imm.isActive()) {
				View currentFocus = activity.getWindow().peekDecorView(); // 隐藏软键盘
				if (currentFocus != null) {
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * 检测apk是否安装
	 */
	public static boolean isPackageInstalled(Context applicationContext, String packageName) {
		boolean result = false;
		PackageManager pm = applicationContext.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

		// Linear scan over every installed package; a null packageName never equals a name, so the
		// result is false.
		for (int index = 0; index < packageInfos.size(); index++) {
			PackageInfo packageInfo = packageInfos.get(index);
			String targetName = packageInfo.packageName;

			if (targetName.equals(packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static String getVersionName(Context applicationContext) {
		// Any lookup failure is swallowed and "" is returned.
		String version = "";
		try {
			// ---get the package info---
			PackageManager pm = applicationContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(applicationContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	public static int getVersionCode(Context applicationContext) {
		// Falls back to 0 when the package info lookup throws.
		int version = 0;
		try {
			// ---get the package info---
			PackageManager pm = applicationContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(applicationContext.getPackageName(), 0);
			version = pi.versionCode;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 获取屏幕宽高
	 */
	public static final Point getScreenSize(Context applicationContext) {
		// Values are in pixels from the resources' display metrics, width in x and height in y.
		DisplayMetrics dm = applicationContext.getResources().getDisplayMetrics();
		Point point = new Point();
		point.set(dm.widthPixels, dm.heightPixels);
		return point;
	}

	/**
	 * 获取手机设备号
	 */
	public static final String getDeviceId(Context applicationContext) {
		TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service is not available from the context.
		return telephonyManager != null ? telephonyManager.getDeviceId() : null;
	}

	/**
	 * MD5方法
	 */
	public static final String md5(String text) {

		MessageDigest msgDigest = null;
		try {

			// A missing MD5 algorithm ends the process through System.exit(-1); other exceptions,
			// such as an unsupported encoding, are caught and the digest is still taken
			// afterwards.
			msgDigest = MessageDigest.getInstance("MD5");

			msgDigest.reset();

			// The text is encoded as UTF-8, so the result can differ from Md5Util.md5 for
			// non-ASCII input.
			msgDigest.update(text.getBytes("UTF-8"));

		} catch (NoSuchAlgorithmException e) {
			System.exit(-1);
		} catch (Exception e) {
		}
		byte[] bytes = msgDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		// Each byte becomes two lowercase hex characters: toHexString(0x0A) is "a", so a "0" is
		// prefixed to give "0a", and a 16-byte digest yields 32 characters.
		for (int i = 0; i < bytes.length; i++) {
			if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & bytes[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
			}
		}

		return md5StrBuff.toString();
	}

	/**
	 * 将dp值转换为像素值
	 */
	public static int dp2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
		// density 1.5 is 15.0 + 0.5 = 15.5, cast to 15, while 11 dp gives 16.5 + 0.5 = 17.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 是否为空或为"null"等空字字符串
	 */
	public static boolean isNullOrEmpty(String value) {
		// Trims before testing, so " ", "" and " null " all count as empty; "NULL" does not, since
		// equals is case-sensitive.
		boolean result = (value == null);
		if (!result) {
			value = value.trim();
			result = ("null".equals(value) || value.length() == 0);
		}
		return result;
	}

	/**
	 * 获取View的宽和高
	 */
	public static Point measureView(View view) {
		// UNSPECIFIED specs let the view report its natural size; measure() also overwrites the
		// view's current measured dimensions.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();

		return new Point(width, height);
	}

	/**
	 * activity请求的屏幕方向是否不为竖屏
	 */
	public static final boolean isLandscape(Activity activity) {
		// Any requested orientation other than portrait counts, including unspecified or
		// sensor-driven ones, so true does not mean the screen is actually landscape.
		return activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * 是否是数字组成
	 */
	public static boolean isNumeric(String val) {
		// Null, blank and "null" are rejected first, which also stops the pattern's * from
		// accepting ""; the untrimmed val is then matched, so "007" passes while " 12", "-1" and
		// "1.5" fail.
		if (isNullOrEmpty(val))
			return false;
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(val).matches();
	}

	/**
	 * 打开应用商店
	 */
	public static final void openAppMarket(Activity activity) {
		String url = "market://details?id=" + activity.getPackageName();
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, activity.getString(R.string.hint_not_install_market), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

}
