/*
 * Runs on loopback only, with the operating system picking both ports, and keeps rooms, tickets,
 * chat and annotations in memory, so nothing outlives the process. admit must run before a client
 * can join: it creates the room and a ticket whose key becomes the JSESSIONID cookie that
 * configXML and enter look up, and whose userId and authToken pair validateToken later checks on
 * the socket. All Client threads share the Room objects; map access goes through the LiveServer
 * lock, while chat and clients are copy-on-write lists.
 */
package liveserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xiph.speex.SpeexEncoder;

/**
 * Stands in for the live-class (BigBlueButton-like) server the room joins:
 * <ul>
 * <li>HTTP (bigbluebutton/api/): join?ticket= (sets the JSESSIONID cookie), configXML (config.xml
 * naming the RTMP address), enter (the meeting parameters as JSON), presentation/ (slide pictures);</li>
 * <li>the "RTMP" port, spoken by the Juv client stand-in (stubs/com/smaxe/uv) as one JSON object per
 * line: accepts the connection, checks the token, keeps each room's chat (the chat shared object)
 * and relays every message to all clients of the room, answers presentation/whiteboard requests,
 * pushes the teacher's whiteboard and cursor changes, and streams Speex voice frames (a
 * tone, narrowband 8 kHz, one 20 ms frame per line) to whoever plays the voice stream.</li>
 * </ul>
 * Rooms are opened by {@link #admit}, which the API acts call when a user asks for the live URL.
 */
public class LiveServer {

	/** The presentation of every room: name and page count. */
	public static final String PRESENTATION = "lesson.pptx";
	public static final int PAGES = 3;

	/** One meeting room. */
	public static class Room {
		public final String meetingId;
		public final String title;
		public final String voiceBridge;
		/** the current page, 1-based */
		public int page = 1;
		/** the chat shared object: every public message, oldest first */
		public final List<JSONObject> chat = new CopyOnWriteArrayList<>();
		/** whiteboard id -> shapes */
		public final Map<String, JSONArray> annotations = new HashMap<>();
		/** internalUserID -> authToken */
		final Map<String, String> tokens = new HashMap<>();
		final List<Client> clients = new CopyOnWriteArrayList<>();

		Room(String meetingId, String title, String voiceBridge) {
			this.meetingId = meetingId;
			this.title = title;
			this.voiceBridge = voiceBridge;
		}

		public String whiteboardId() {
			return PRESENTATION + "/" + page;
		}
	}

	/** A user admitted to a room, before and after joining. */
	static class Ticket {
		Room room;
		String fullName, userId, externUserId, authToken;
	}

	private HttpServer http;
	private ServerSocket rtmp;
	private final Map<String, Room> rooms = new HashMap<>();
	private final Map<String, Ticket> tickets = new HashMap<>();
	private final byte[][] voice = encodeTone();

	public LiveServer start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serveHttp);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "live-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		// Unlike an RTMP server, which speaks a binary chunked protocol usually on port 1935, this
		// socket takes a port chosen by the operating system and reads plain UTF-8 lines, one JSON
		// object each.
		rtmp = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!rtmp.isClosed()) {
				try {
					Socket s = rtmp.accept();
					Client c = new Client(s);
					Thread t = new Thread(c::run, "live-client");
					t.setDaemon(true);
					t.start();
				} catch (Exception e) {
					// closed
				}
			}
		}, "live-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public String httpUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/bigbluebutton/";
	}

	public int rtmpPort() {
		return rtmp.getLocalPort();
	}

	public synchronized Room room(String meetingId) {
		return rooms.get(meetingId);
	}

	/**
	 * Opens (or reuses) the room and admits the user; returns the join URL of the live_url answer.
	 */
	public synchronized String admit(String meetingId, String title, String userId, String fullName) throws Exception {
		Room room = rooms.get(meetingId);
		if (room == null)
			rooms.put(meetingId, room = new Room(meetingId, title, "7" + (10000 + rooms.size())));
		Ticket t = new Ticket();
		t.room = room;
		t.fullName = fullName;
		t.userId = "u" + userId + "-" + UUID.randomUUID().toString().substring(0, 6);
		t.externUserId = userId;
		t.authToken = UUID.randomUUID().toString().replace("-", "");
		room.tokens.put(t.userId, t.authToken);
		String key = UUID.randomUUID().toString().replace("-", "");
		tickets.put(key, t);
		// A real BigBlueButton join call is authenticated by a checksum computed with a shared
		// secret; here the random ticket key alone admits the user, and no code here removes it
		// from tickets, so the same URL works again.
		return httpUrl() + "api/join?meetingID=" + meetingId + "&fullName=" + URLEncoder.encode(fullName, "UTF-8")
				+ "&ticket=" + key + "&redirect=true";
	}

	// ---- teacher side: what the presenter does, pushed to every joined client of the room ----

	/** type "pencil" or "rectangle"; points in percent x,y pairs */
	public void draw(String meetingId, String type, int color, int thickness, double... points) throws Exception {
		Room room = room(meetingId);
		JSONObject shape = new JSONObject().put("type", type).put("status", "DRAW_END").put("color", color)
				.put("thickness", thickness).put("points", new JSONArray(points));
		synchronized (this) {
			JSONArray list = room.annotations.get(room.whiteboardId());
			if (list == null)
				room.annotations.put(room.whiteboardId(), list = new JSONArray());
			list.put(shape);
		}
		broadcast(room, "WhiteboardNewAnnotationCommand",
				new JSONObject().put("msg", new JSONObject().put("shape", new JSONObject().put("shape", shape))).toString());
	}

	public void moveCursor(String meetingId, double xPercent, double yPercent) throws Exception {
		Room room = room(meetingId);
		broadcast(room, "PresentationCursorUpdateCommand",
				new JSONObject().put("msg", new JSONObject().put("xPercent", xPercent).put("yPercent", yPercent)).toString());
	}

	// ---- HTTP ----

	private void serveHttp(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/bigbluebutton/", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Ticket t = ticketOf(ex);
			if (path.equals("api/join")) {
				Ticket n;
				synchronized (this) {
					n = tickets.get(q.get("ticket"));
				}
				if (n == null || !n.room.meetingId.equals(q.get("meetingID"))) {
					write(ex, 200, "text/xml", failed("invalidTicket"));
				} else {
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + q.get("ticket") + "; Path=/");
					write(ex, 200, "text/html; charset=utf-8", "<html><body>" + n.room.title + "</body></html>");
				}
			} else if (path.equals("api/configXML")) {
				if (t == null) {
					write(ex, 200, "text/xml", failed("noSession"));
					return;
				}
				String rtmpBase = "rtmp://127.0.0.1:" + rtmpPort();
				write(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n"
						+ "  <application uri=\"" + rtmpBase + "/bigbluebutton\" host=\"" + httpUrl() + "api/enter\"/>\n"
						+ "  <modules>\n"
						+ "    <module name=\"PhoneModule\" uri=\"" + rtmpBase + "/sip\"/>\n"
						+ "    <module name=\"VideoconfModule\" uri_r=\"" + rtmpBase + "/video\"/>\n"
						+ "    <module name=\"PresentModule\" uri_new=\"" + httpUrl() + "presentation\"/>\n"
						+ "  </modules>\n</config>\n");
			} else if (path.equals("api/enter")) {
				if (t == null) {
					write(ex, 200, "application/json", new JSONObject().put("error", "noSession").toString());
					return;
				}
				JSONObject r = new JSONObject().put("fullname", t.fullName).put("confname", t.room.title)
						.put("meetingID", t.room.meetingId).put("externMeetingID", t.room.meetingId)
						.put("externUserID", t.externUserId).put("internalUserID", t.userId)
						.put("conference", t.room.meetingId).put("voicebridge", t.room.voiceBridge).put("role", "VIEWER")
						.put("room", t.room.meetingId).put("authToken", t.authToken);
				write(ex, 200, "application/json; charset=utf-8", new JSONObject().put("response", r).toString());
			} else if (path.startsWith("presentation/")) {
				// Any presentation/ path gets a generated 320 by 240 placeholder PNG instead of a
				// page converted from an uploaded file.
				byte[] png = localserver.State.placeholderPng(path, 320, 240);
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.length);
				OutputStream os = ex.getResponseBody();
				os.write(png);
				os.close();
			} else {
				write(ex, 404, "text/plain", "no such path");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private synchronized Ticket ticketOf(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null)
			return null;
		for (String c : cookie.split(";")) {
			c = c.trim();
			if (c.startsWith("JSESSIONID="))
				return tickets.get(c.substring("JSESSIONID=".length()));
		}
		return null;
	}

	private static String failed(String key) {
		return "<response><returncode>FAILED</returncode><messageKey>" + key + "</messageKey></response>";
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					m.put(p.substring(0, eq), java.net.URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			}
		return m;
	}

	private static void write(HttpExchange ex, int code, String type, String body) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	// ---- RTMP stand-in ----

	private JSONObject pageJson(Room room, int num) throws Exception {
		return new JSONObject().put("num", num).put("current", num == room.page)
				.put("thumbUri", httpUrl() + "presentation/" + room.meetingId + "/" + PRESENTATION + "/thumbnail/" + num)
				.put("id", PRESENTATION + "/" + num);
	}

	private void broadcast(Room room, String command, Object payload) {
		for (Client c : room.clients)
			if (c.joined)
				c.invoke("dispatchCommand", command, payload);
	}

	/** One connection of the Juv client stand-in. */
	private class Client {
		final Socket socket;
		OutputStream out;
		Room room;
		boolean joined;
		final Map<Integer, Boolean> playing = new HashMap<>();

		Client(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = socket.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null)
					handle(new JSONObject(line));
			} catch (Exception e) {
				// connection gone
			} finally {
				close();
			}
		}

		void close() {
			synchronized (playing) {
				playing.clear();
			}
			if (room != null)
				room.clients.remove(this);
			try {
				socket.close();
			} catch (Exception e) {
				// closed
			}
		}

		void handle(JSONObject m) throws Exception {
			String t = m.optString("t");
			JSONArray args = m.optJSONArray("args");
			if ("connect".equals(t)) {
				String app = m.optString("app");
				if (app.startsWith("/bigbluebutton/")) {
					room = room(app.substring("/bigbluebutton/".length()));
					if (room == null) {
						send(new JSONObject().put("t", "status").put("code", "NetConnection.Connect.Rejected"));
						close();
						return;
					}
					room.clients.add(this);
				}
				send(new JSONObject().put("t", "status").put("code", "NetConnection.Connect.Success"));
			} else if ("call".equals(t)) {
				call(m.optString("method"), m.has("id") ? m.getInt("id") : -1, args);
			} else if ("play".equals(t)) {
				final int sid = m.getInt("sid");
				synchronized (playing) {
					playing.put(sid, true);
				}
				Thread voiceThread = new Thread(() -> streamVoice(sid), "live-voice");
				voiceThread.setDaemon(true);
				voiceThread.start();
			} else if ("closeStream".equals(t)) {
				synchronized (playing) {
					playing.remove(m.getInt("sid"));
				}
			} else if ("so".equals(t)) {
				send(new JSONObject().put("t", "sync").put("name", m.optString("name")));
			}
		}

		void call(String method, int id, JSONArray args) throws Exception {
			Object result = null;
			switch (method) {
			case "validateToken": {
				JSONObject p = args.getJSONObject(0);
				String token;
				synchronized (LiveServer.this) {
					token = room == null ? null : room.tokens.get(p.optString("userId"));
				}
				if (token == null || !token.equals(p.optString("authToken"))) {
					send(new JSONObject().put("t", "status").put("code", "NetConnection.Connect.Rejected"));
					close();
					return;
				}
				joined = true;
				result = new JSONObject().put("validated", true);
				invoke("dispatchCommand", "joinMeetingReply",
						new JSONObject().put("msg", new JSONObject().put("meetingID", room.meetingId)).toString());
				break;
			}
			case "presentation.getPresentationInfo": {
				JSONArray pages = new JSONArray();
				for (int i = 1; i <= PAGES; i++)
					pages.put(pageJson(room, i));
				JSONObject presentation = new JSONObject().put("name", PRESENTATION).put("current", true).put("pages", pages);
				result = new JSONObject().put("presentation",
						new JSONObject().put("slide", "" + (room.page - 1)).put("currentPresentation", PRESENTATION));
				invoke("dispatchCommand", "getPresentationInfoReply", new JSONObject().put("msg",
						new JSONObject().put("presentations", new JSONArray().put(presentation))).toString());
				break;
			}
			case "chat.sendPublicChatHistory":
				invoke("dispatchCommand", "ChatRequestMessageHistoryReply",
						new JSONObject().put("msg", new JSONArray(room.chat)).toString());
				break;
			case "chat.sendPublicMessage": {
				if (!joined)
					return;
				JSONObject msg = args.getJSONObject(0);
				room.chat.add(msg);
				broadcast(room, "ChatReceivePublicMessageCommand", msg);
				break;
			}
			case "whiteboard.requestAnnotationHistory": {
				JSONArray shapes;
				synchronized (LiveServer.this) {
					shapes = room.annotations.get(args.getJSONObject(0).optString("whiteboardId"));
				}
				JSONArray list = new JSONArray();
				for (int i = 0; shapes != null && i < shapes.length(); i++)
					list.put(new JSONObject().put("shapes", shapes.get(i)));
				invoke("dispatchCommand", "WhiteboardRequestAnnotationHistoryReply",
						new JSONObject().put("msg", new JSONObject().put("annotations", list)).toString());
				break;
			}
			case "voiceconf.call":
				// (default, stream name, voice bridge, "true"): the caller publishes its stream and
				// plays the conference
				invoke("onPublicCall", args.optString(1), "conference-" + args.optString(2), "SPEEX");
				break;
			default:
				break;
			}
			if (id >= 0)
				send(new JSONObject().put("t", "result").put("id", id).put("value", result == null ? JSONObject.NULL : result));
		}

		void invoke(String method, Object... args) {
			try {
				send(new JSONObject().put("t", "invoke").put("method", method).put("args", new JSONArray(args)));
			} catch (Exception e) {
				// gone
			}
		}

		synchronized void send(JSONObject m) throws Exception {
			out.write((m.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		void streamVoice(int sid) {
			for (int i = 0;; i++) {
				synchronized (playing) {
					if (playing.get(sid) == null)
						return;
				}
				try {
					send(new JSONObject().put("t", "audio").put("sid", sid)
							.put("data", Base64.getEncoder().encodeToString(voice[i % voice.length])));
					Thread.sleep(20);
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	/** One second of a 440 Hz tone, half a second of silence: Speex narrowband frames of 160 samples. */
	private static byte[][] encodeTone() {
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(0, 8, 8000, 1);
		List<byte[]> frames = new ArrayList<>();
		for (int f = 0; f < 75; f++) {
			short[] pcm = new short[160];
			for (int i = 0; f < 50 && i < 160; i++)
				pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (f * 160 + i) / 8000.0));
			encoder.processData(pcm, 0, 160);
			byte[] b = new byte[encoder.getProcessedDataByteSize()];
			encoder.getProcessedData(b, 0);
			frames.add(b);
		}
		return frames.toArray(new byte[0][]);
	}
}
