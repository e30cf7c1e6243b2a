package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory state of the local API server. Content comes from seed.json ({@link #seed}: projects,
 * subjects, chapters, questions, papers, news, messages, courses, ads, version, pages; areas read
 * and extend these lists); accounts, sessions and what users do live in the typed maps below.
 */
public class State {

	public static final String SEED_FILE = "stubs/localserver/seed.json";
	public static final String SALT = "YOUR_TOKEN_SALT";
	/** how long a session lives */
	public static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;

	/** A student account and what it has done. Areas keep their own per-user data in {@link #props}. */
	public static class User {
		public int studentId;
		public int membersId;
		public int uid;
		public String phone = "";
		public String password = "";
		public String nickname = "";
		public String img = "";
		public String email = "";
		public String city = "";
		public String projectId = "4";
		public String subjectId = "26";
		/** subjects without a study path (user_other_data.no_path_subject) */
		public List<Integer> noPathSubjects = new ArrayList<>();
		/** 2 = live push on */
		public int pushLiveSet = 2;
		/** days signed in, yyyy-MM-dd */
		public Set<String> signDays = new HashSet<>();
		/** coupons held (the sign-in rewards and others) */
		public JSONArray coupons = new JSONArray();
		/** question id -> last answer right */
		public Map<Integer, Boolean> answers = new LinkedHashMap<>();
		/** ids of system messages read */
		public Set<Integer> readMessages = new HashSet<>();
		/** things bought, e.g. "module:2601", "paper:3", "course:1" */
		public Set<String> bought = new HashSet<>();
		/** free-form per-user data of the areas */
		public JSONObject props = new JSONObject();

		/** The userInfo object of the login/register answers. */
		public JSONObject toJson(String sessionId) throws Exception {
			JSONObject o = new JSONObject();
			o.put("membersId", membersId);
			o.put("studentId", studentId);
			o.put("nickname", nickname);
			o.put("sessionId", sessionId);
			o.put("uid", uid);
			o.put("img", img);
			o.put("phone", phone);
			o.put("email", email);
			o.put("city", city);
			o.put("user_other_data", new JSONObject().put("no_path_subject", new JSONArray(noPathSubjects)));
			return o;
		}
	}

	public static class Session {
		public final int studentId;
		public long expiresAt;

		Session(int studentId, long expiresAt) {
			this.studentId = studentId;
			this.expiresAt = expiresAt;
		}
	}

	public final JSONObject seed;
	public final Map<Integer, User> users = new LinkedHashMap<>();
	/** session_id -> session */
	public final Map<String, Session> sessions = new HashMap<>();
	/** bodies of the statistics heartbeats (POST /env) */
	public final List<JSONObject> stats = new ArrayList<>();
	/** files served under cdn/ (uploads, downloads): path after "cdn/" -> bytes */
	public final Map<String, byte[]> files = new HashMap<>();
	/** added to the clock, so tests can move to another day */
	public long clockOffset;
	private int lastId = 10000;

	public State(JSONObject seed) {
		this.seed = seed;
	}

	/** Loads seed.json from the working directory, else from the class path. */
	public static State load() {
		try {
			Path p = Paths.get(SEED_FILE);
			byte[] b;
			if (Files.exists(p)) {
				b = Files.readAllBytes(p);
			} else {
				InputStream in = State.class.getResourceAsStream("/localserver/seed.json");
				if (in == null)
					throw new IllegalStateException("seed.json not found: run from the project directory");
				b = ApiServer.readAll(in);
			}
			return new State(new JSONObject(new String(b, StandardCharsets.UTF_8)));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	public String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now()));
	}

	/** A new id, unique in this server. */
	public int nextId() {
		return ++lastId;
	}

	/** A seed list by name, created empty when absent, e.g. list("questions"). */
	public JSONArray list(String name) {
		JSONArray a = seed.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				seed.put(name, a);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	/** The first item of a seed list whose key equals value (compared as text), or null. */
	public JSONObject find(String list, String key, Object value) {
		JSONArray a = ApiServer.filter(list(list), key, value);
		return a.length() > 0 ? a.optJSONObject(0) : null;
	}

	/** Creates an account (not signed in). */
	public User createUser(String phone, String password, String nickname) {
		User u = new User();
		u.studentId = nextId();
		u.membersId = nextId();
		u.uid = nextId();
		u.phone = phone == null ? "" : phone;
		u.password = password == null ? "" : password;
		u.nickname = nickname == null ? "" : nickname;
		users.put(u.studentId, u);
		return u;
	}

	/** Opens a session for the user and returns its session_id. */
	public String login(User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, new Session(u.studentId, now() + SESSION_MILLIS));
		return sid;
	}

	/** Ends a session at once (logout, or a test of the expired path). */
	public void expire(String sessionId) {
		Session s = sessions.get(sessionId);
		if (s != null)
			s.expiresAt = 0;
	}

	public User findUserByPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	/** The user of a live session matching student_id, else null. */
	public User userOf(String studentId, String sessionId) {
		Session s = sessionId == null ? null : sessions.get(sessionId);
		if (s == null || s.expiresAt < now() || !String.valueOf(s.studentId).equals(studentId))
			return null;
		return users.get(s.studentId);
	}

	/** The token: md5(salt + session_id + act + (student_id or "0")), as UrlConfig.createSign. */
	public static String sign(String sessionId, String act, String studentId) {
		return md5(SALT + (sessionId == null ? "" : sessionId) + (act == null ? "" : act)
				+ (studentId == null || studentId.isEmpty() ? "0" : studentId));
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A plain one-colour PNG (placeholder art), its colour taken from the name. */
	public static byte[] placeholderPng(String name, int w, int h) {
		try {
			int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
			byte[] raw = new byte[h * (1 + w * 3)];
			for (int y = 0, i = 0; y < h; y++) {
				raw[i++] = 0;
				for (int x = 0; x < w; x++) {
					raw[i++] = (byte) (rgb >> 16);
					raw[i++] = (byte) (rgb >> 8);
					raw[i++] = (byte) rgb;
				}
			}
			Deflater def = new Deflater();
			def.setInput(raw);
			def.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!def.finished())
				z.write(buf, 0, def.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", z.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
