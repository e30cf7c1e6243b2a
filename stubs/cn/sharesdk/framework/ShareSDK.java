package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK): no SDK is loaded;
 * platforms are the local {@link Platform} stand-ins.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	/**
	 * @param name platform name, e.g. "Wechat", "QQ", "SinaWeibo"
	 */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
