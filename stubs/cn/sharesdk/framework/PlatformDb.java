package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the id, name and icon of the signed-in platform account.
 */
public class PlatformDb {

	private final String userId;
	private final String userName;
	private final String userIcon;

	PlatformDb(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
