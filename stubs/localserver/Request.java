package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the local API server: GET query, POST form-urlencoded or multipart fields, uploaded
 * files, raw body, and the signed-in user.
 */
public class Request {
	public final ApiServer server;
	/** path relative to the base URL, without the leading slash, e.g. "Version/index" */
	public final String path;
	/** for prefix handlers: the part of the path after the prefix */
	public String subPath = "";
	/** the "act" parameter */
	public String act;
	public final Map<String, String> params = new HashMap<>();
	/** multipart file parts: field name -> bytes */
	public final Map<String, byte[]> files = new HashMap<>();
	public final byte[] body;

	private Request(ApiServer server, String path, byte[] body) {
		this.server = server;
		this.path = path;
		this.body = body;
	}

	static Request parse(ApiServer server, HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		while (path.startsWith("/"))
			path = path.substring(1);
		byte[] body = ApiServer.readAll(ex.getRequestBody());
		Request r = new Request(server, path, body);
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			r.parseMultipart(type.substring(type.indexOf("boundary=") + 9));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		r.act = r.param("act");
		return r;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			try {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// not a form body (e.g. the JSON of the statistics heartbeat)
			}
		}
	}

	/** Parts look like CRLF "--boundary" CRLF headers CRLF CRLF content; the last is "--boundary--". */
	private void parseMultipart(String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("(\r\n)?--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			String content = part.substring(h + 4);
			String name = attr(head, "name");
			if (name == null)
				continue;
			String fileName = attr(head, "filename");
			if (fileName != null) {
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** The parameter, or "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** A parameter that must be present and non-empty, else 102 "missing name". */
	public String require(String name) throws ApiError {
		String v = params.get(name);
		if (v == null || v.trim().isEmpty())
			throw new ApiError(ApiServer.ERROR, "missing " + name);
		return v.trim();
	}

	/** An int parameter; absent gives def, malformed gives 102. */
	public int intParam(String name, int def) throws ApiError {
		String v = params.get(name);
		if (v == null || v.trim().isEmpty())
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(ApiServer.ERROR, "bad " + name + ": " + v);
		}
	}

	/** The user of student_id/session_id, or 104 when the session is unknown or expired. */
	public State.User user() throws ApiError {
		State.User u = userOrNull();
		if (u == null)
			throw new ApiError(ApiServer.SESSION_EXPIRED, "登录已失效，请重新登录");
		return u;
	}

	/** The user of student_id/session_id, or null for a guest or a dead session. */
	public State.User userOrNull() {
		return server.state.userOf(param("student_id"), param("session_id"));
	}

	/** The body as text (e.g. the JSON of the statistics heartbeat). */
	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
