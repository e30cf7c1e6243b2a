/*
 * Runs the app's own request classes against the local API server: a correctly signed token is
 * accepted, a forged one is an auth error, an expired session is a server error, a guest still
 * gets the home page, and status codes and a non-JSON body map to ApiResponse types. Every request
 * goes through run, which starts its thread, joins it and drains the main looper so the callback
 * posted there has set done; Probe calls any path and act with extra parameters.
 */
package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.api.UrlConfig;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.home.request.HomeRequest;
import com.belrefen.home.request.SignInRequest;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local API server reached through the app's own request classes, with tiku.host pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
	static {
		TestServer.start();
	}

	private final State st = TestServer.state();
	/**
	 * Null until the callback fires; run clears it before each request so a status left from an
	 * earlier one cannot pass.
	 */
	private Short done;
	private final RequestContext callback = status -> done = status;

	/**
	 * Runs before each test and again mid-test: student id 0 and an empty session make the app a
	 * guest.
	 */
	@Before
	public void guest() {
		UserInfo.getInstance().setStudentId(0);
		UserInfo.getInstance().setSessionId("");
		UserInfo.getInstance().setSubjectId("26");
	}

	private short run(RequestThread t) throws Exception {
		done = null;
		t.start();
		t.join();
		// The request thread has ended, but its callback is posted to the main looper, so idling
		// it is what sets done.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("callback fired", done);
		return done;
	}

	/** An ApiResponse on any path/act of the server, keeping the raw data. */
	static class Probe extends ApiResponse {
		final String path, act;
		final Map<String, String> extra = new HashMap<>();
		String data;

		Probe(RequestContext cb, String path, String act) {
			super(cb, (short) 7);
			this.path = path;
			this.act = act;
			delayMillis = 0;
		}

		@Override
		protected Map<String, String> buildParams() {
			// The url is set at build time, so it follows tiku.host as it stands when the request
			// runs.
			url = UrlConfig.baseApiUrl() + path;
			// extra is copied first and the common params put over it, so a common key wins over
			// an extra of the same name.
			Map<String, String> p = new HashMap<>(extra);
			UrlConfig.putCommonParams(p, act);
			return p;
		}

		@Override
		protected void parseData(String data) {
			this.data = data;
		}
	}

	private Probe probe(String path, String act, String... kv) throws Exception {
		Probe p = new Probe(callback, path, act);
		// Arguments are key, value pairs: ("status", "100") puts status=100 into extra.
		for (int i = 0; i < kv.length; i += 2)
			p.extra.put(kv[i], kv[i + 1]);
		run(p);
		return p;
	}

	@Test
	public void wrongSignAndExpiredSessionAreErrorTypes() throws Exception {
		TestServer.login("13800000003", "pw", "小刚");
		// the token sent is md5(salt + session + act + student id), and the server takes it
		HomeRequest signed = new HomeRequest(callback, (short) 0x200);
		assertEquals(ApiResponse.TYPE_SUCCESS, ApiResponse.getType(run(signed)));
		// The expected token is the md5 of salt, session id, the act "home" and student id,
		// checked against the params the request sent.
		assertEquals(State.md5("YOUR_TOKEN_SALT" + UserInfo.getInstance().getSessionId() + "home"
				+ UserInfo.getInstance().getStudentId()), signed.params.get("token"));
		// Only the token is replaced after the normal params are built, so the rejection comes
		// from the signature alone.
		HomeRequest forged = new HomeRequest(callback, (short) 0x200) {
			@Override
			protected Map<String, String> buildParams() {
				Map<String, String> p = super.buildParams();
				p.put("token", localserver.State.md5("forged"));
				return p;
			}
		};
		assertEquals(ApiResponse.TYPE_AUTH_ERROR, ApiResponse.getType(run(forged)));
		assertEquals("sign error", forged.message);
		assertEquals(null, forged.getHomeData());

		// Once the server expires the session, a home request is a server error and the sign-in
		// request reports ApiServer.SESSION_EXPIRED.
		st.expire(UserInfo.getInstance().getSessionId());
		HomeRequest expired = new HomeRequest(callback, (short) 0x200);
		assertEquals(ApiResponse.TYPE_SERVER_ERROR, ApiResponse.getType(run(expired)));
		SignInRequest sign = new SignInRequest("4", callback, (short) 1);
		run(sign);
		assertEquals(ApiServer.SESSION_EXPIRED, sign.getStatus());

		// as a guest (what the app does after 104) the home page comes back
		guest();
		HomeRequest asGuest = new HomeRequest(callback, (short) 0x200);
		assertEquals(ApiResponse.TYPE_SUCCESS, ApiResponse.getType(run(asGuest)));
		assertFalse(asGuest.getHomeData().isSignIn());
	}

	@Test
	public void apiResponseMapsStatuses() throws Exception {
		ApiServer s = TestServer.start();
		// Echoes the status parameter as the reply's status and "msg" plus it as the message, with
		// 0 as the status when absent.
		s.on("Other", "testStatus", r -> new ApiServer.Reply(r.intParam("status", 0), "msg" + r.param("status"), null));
		s.onPrefix("test/notjson", r -> ApiServer.Raw.html("<html>oops</html>"));
		// Pairs of status sent and type expected: 101 gives an auth error, 102 a network error,
		// and 104, 105 and 999 a server error.
		int[][] cases = { { 100, ApiResponse.TYPE_SUCCESS }, { 104, ApiResponse.TYPE_SERVER_ERROR },
				{ 105, ApiResponse.TYPE_SERVER_ERROR }, { 999, ApiResponse.TYPE_SERVER_ERROR },
				{ 101, ApiResponse.TYPE_AUTH_ERROR }, { 102, ApiResponse.TYPE_NET_ERROR } };
		for (int[] c : cases) {
			Probe p = probe("Other", "testStatus", "status", "" + c[0]);
			assertEquals("status " + c[0], c[1], ApiResponse.getType(done));
			assertEquals("msg" + c[0], p.message);
		}
		probe("test/notjson", "x");
		// The HTML body cannot be parsed as data, so it maps to a data error.
		assertEquals(ApiResponse.TYPE_DATA_ERROR, ApiResponse.getType(done));
	}
}
