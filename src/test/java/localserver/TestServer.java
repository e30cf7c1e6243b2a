package localserver;

import com.belrefen.a.model.UserInfo;

/**
 * One local API server per JVM (per Robolectric sandbox) on a free port, with the system property
 * tiku.host pointed at it. Call {@link #start()} from a test's static initializer or @BeforeClass,
 * before any app class that reads a host (UrlConfig, CacheKeys, StatisticManager) loads.
 */
public final class TestServer {
	private static ApiServer server;

	private TestServer() {
	}

	public static synchronized ApiServer start() {
		if (server == null) {
			try {
				server = new ApiServer().start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// Each Robolectric sandbox has its own server: point the host at this one again.
		System.setProperty("tiku.host", server.url());
		return server;
	}

	public static State state() {
		return start().state;
	}

	/**
	 * Creates an account with a live session and signs the app in as it: UserInfo.getInstance()
	 * gets the student id, session id and profile, as after a login.
	 */
	public static State.User login(String phone, String password, String nickname) {
		State st = state();
		synchronized (st) {
			State.User u = st.createUser(phone, password, nickname);
			String sid = st.login(u);
			UserInfo info = UserInfo.getInstance();
			info.setStudentId(u.studentId);
			info.setSessionId(sid);
			info.setMemberId(u.membersId);
			info.setUid(u.uid);
			info.setNickname(u.nickname);
			info.setPhone(u.phone);
			return u;
		}
	}
}
