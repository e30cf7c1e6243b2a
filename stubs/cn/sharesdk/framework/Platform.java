package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK login platform (WeChat, QQ, Weibo): no third-party app is reached.
 * showUser signs in at once as a fixed local account of this platform, so the app's own
 * other-platform login runs against its server.
 */
public class Platform {

	/** action code of showUser */
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		db = new PlatformDb("local-" + name.toLowerCase(), name + "用户", "");
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports the local account to the listener on the calling thread.
	 */
	public void showUser(String account) {
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}
}
