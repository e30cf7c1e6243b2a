package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's HTTP API (UrlConfig.baseApiUrl() and the hosts under it: zhibo/, v/,
 * cdn/, env). A JDK HttpServer that dispatches on the path and the "act" parameter, checks the
 * token sign and the session, and answers in the envelope {"status":100,"ret":"...","data":...}.
 * <p>
 * Run: {@code java -cp target/classes:<android-all jar> localserver.ApiServer [port]} (default 8080).
 */
public class ApiServer {

	/** success */
	public static final int OK = 100;
	/** wrong token sign */
	public static final int SIGN_ERROR = 101;
	/** bad input, unknown act, refused: ret holds the message */
	public static final int ERROR = 102;
	/** session unknown or expired */
	public static final int SESSION_EXPIRED = 104;

	/** The API paths of UrlConfig, relative to the base URL; each dispatches by act. */
	public static final String[] API_PATHS = { "Members", "Set", "Care", "Pay", "Pay/alipayNotifyUrl", "", "Path",
			"Note", "Other", "Project", "Sign", "QuestionBank", "Version/index", "Zhibo", "CourseLearning",
			"StartPage" };

	/** One act: returns the data object (or a {@link Reply} / {@link Raw}), or throws an {@link ApiError}. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** An answer with its own status and ret, e.g. a refusal that still carries data. */
	public static class Reply {
		public final int status;
		public final String ret;
		public final Object data;

		public Reply(int status, String ret, Object data) {
			this.status = status;
			this.ret = ret;
			this.data = data;
		}
	}

	/** A non-envelope answer: file, page, picture. */
	public static class Raw {
		public final int code;
		public final String type;
		public final byte[] bytes;

		public Raw(int code, String type, byte[] bytes) {
			this.code = code;
			this.type = type;
			this.bytes = bytes;
		}

		public static Raw html(String html) {
			return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	public final State state;
	/** path -> act -> handler */
	private final Map<String, Map<String, Handler>> acts = new HashMap<>();
	/** path prefix -> handler, no sign check */
	private final Map<String, Handler> prefixes = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	public ApiServer() {
		this(State.load());
	}

	public ApiServer(State state) {
		this.state = state;
		for (String p : API_PATHS)
			acts.put(p, new HashMap<String, Handler>());
		// Area acts register here, one line each: XxxActs.install(this), where XxxActs (its own file
		// in this folder) calls on(path, act, handler) / onPrefix(prefix, handler).
		StartActs.install(this);
		IndexActs.install(this);
		AccountActs.install(this);
		TikuActs.install(this);
		Tiku2Acts.install(this);
		LiveActs.install(this);
		OrderActs.install(this);
		VideoActs.install(this);
	}

	/** Registers an act under an API path (token checked; call r.user() where a login is needed). */
	public void on(String path, String act, Handler h) {
		Map<String, Handler> m = acts.get(path);
		if (m == null)
			acts.put(path, m = new HashMap<String, Handler>());
		m.put(act, h);
	}

	/** Registers a handler for every path starting with prefix (no token check; act is not used). */
	public void onPrefix(String prefix, Handler h) {
		prefixes.put(prefix, h);
	}

	public ApiServer start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		if (executor != null)
			executor.shutdownNow();
		server = null;
	}

	/** Base URL with a trailing slash, e.g. http://127.0.0.1:8080/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer s = new ApiServer().start(port);
		System.out.println("Local API server: " + s.url());
	}

	private void serve(HttpExchange ex) {
		try {
			Request r = Request.parse(this, ex);
			Object result;
			try {
				result = dispatch(r);
			} catch (ApiError e) {
				result = new Reply(e.status, e.getMessage(), e.data);
			} catch (Exception e) {
				e.printStackTrace();
				result = new Reply(ERROR, "server error: " + e, null);
			}
			if (result instanceof Raw)
				writeRaw(ex, (Raw) result);
			else
				write(ex, 200, "application/json; charset=utf-8", envelope(result).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private Object dispatch(Request r) throws Exception {
		Map<String, Handler> m = acts.get(r.path);
		if (m != null) {
			Handler h = m.get(r.act);
			if (h == null)
				throw new ApiError(ERROR, "unknown act: " + r.act);
			if (!State.sign(r.param("session_id"), r.act, r.param("student_id")).equals(r.param("token")))
				throw new ApiError(SIGN_ERROR, "sign error");
			synchronized (state) {
				return h.handle(r);
			}
		}
		String best = null;
		for (String p : prefixes.keySet())
			if (r.path.startsWith(p) && (best == null || p.length() > best.length()))
				best = p;
		if (best == null)
			return new Raw(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
		r.subPath = r.path.substring(best.length());
		Handler h = prefixes.get(best);
		synchronized (state) {
			return h.handle(r);
		}
	}

	private static JSONObject envelope(Object result) throws Exception {
		Reply reply = result instanceof Reply ? (Reply) result : new Reply(OK, "ok", result);
		JSONObject o = new JSONObject();
		o.put("status", reply.status);
		o.put("ret", reply.ret == null ? "" : reply.ret);
		o.put("data", reply.data == null ? new JSONObject() : reply.data);
		return o;
	}

	/** Writes a raw answer, honouring a "Range: bytes=a-b" header with 206. */
	private static void writeRaw(HttpExchange ex, Raw raw) throws Exception {
		String range = ex.getRequestHeaders().getFirst("Range");
		byte[] b = raw.bytes;
		if (raw.code == 200 && range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			int start = se[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
			int end = se[0].isEmpty() || se[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(se[1]));
			if (start >= b.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				write(ex, 416, raw.type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
			byte[] part = new byte[end - start + 1];
			System.arraycopy(b, start, part, 0, part.length);
			write(ex, 206, raw.type, part);
			return;
		}
		write(ex, raw.code, raw.type, b);
	}

	private static void write(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) // the JDK sends no length for HEAD by itself
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0 && !head) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	/** Absolute URL on this server for a relative path, e.g. "cdn/img/ad.png"; absolute ones pass. */
	public String abs(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http"))
			return path;
		return url() + path;
	}

	/** A JSONArray of the list's items that match all the key/value pairs, e.g. filter(subjects, "project_id", 4). */
	public static JSONArray filter(JSONArray list, Object... kv) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			boolean ok = o != null;
			for (int k = 0; ok && k < kv.length; k += 2)
				ok = String.valueOf(kv[k + 1]).equals(o.optString((String) kv[k]));
			if (ok)
				out.put(o);
		}
		return out;
	}
}
