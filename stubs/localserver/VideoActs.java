package localserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import localserver.ApiServer.Raw;
import localserver.State.User;

/**
 * Acts of video playback: the question's video (getItemVideoAndOther), the key of an encrypted
 * video (CourseLearning getSewiseKey, only for a live session), and the video files: cdn/video/
 * (the CDN), v/Course/ (course pages and files) and cc/ (the direct-play host). The seed's question
 * videos ("video") and live replays ("replay") are plain files.
 * <p>
 * Each video has a plain file NAME.mp4 and, made from it with the video's key, the encrypted
 * NAME_enc.mp4 in the layout the app's AesSegmentDecoder reads: the first box as is, the second
 * box's length field, its body AES-128-CBC (whole blocks; the tail as is), then every later byte
 * XOR the complement of the second box's stored bytes, repeating.
 */
public class VideoActs {

	/** {sourceid, file}: the key, iv (hex) and course_id are set in install */
	private static final String[][] VIDEOS = { { "course_2", "video/course_2" } };

	public static void install(final ApiServer s) {
		final State st = s.state;
		final Map<String, JSONObject> videos = new LinkedHashMap<>();
		Random rnd = new Random(st.seed.toString().length());
		try {
			for (String[] v : VIDEOS) {
				byte[] plain = plainMp4(rnd, 1000 + rnd.nextInt(200), 3000 + rnd.nextInt(500));
				String key = hex(rnd, 16), iv = hex(rnd, 16);
				st.files.put(v[1] + ".mp4", plain);
				st.files.put(v[1] + "_enc.mp4", encrypt(plain, key, iv));
				videos.put(v[0], new JSONObject().put("sourceid", v[0]).put("file", v[1]).put("key", key).put("iv", iv));
			}
			videos.get("course_2").put("course_id", 2);
			// plain files of the seed's question videos and live replays
			for (String[] f : new String[][] { { "questions", "video" }, { "courses", "replay" } })
				for (int i = 0; i < st.list(f[0]).length(); i++) {
					String path = st.list(f[0]).getJSONObject(i).optString(f[1]);
					if (!path.isEmpty())
						st.files.put(path, plainMp4(rnd, 1000 + rnd.nextInt(200), 3000 + rnd.nextInt(500)));
				}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// the question's explanation video, if it has one (a directly played file), its translation, and recommended ones
		s.on("", "getItemVideoAndOther", r -> {
			r.user();
			int id = r.intParam("item_id", 0);
			JSONObject q = st.find("questions", "question_id", id);
			if (q == null)
				throw new ApiError(ApiServer.ERROR, "题目不存在");
			JSONObject item = new JSONObject().put("item_id", id).put("title", q.optString("content"))
					.put("icid", q.optInt("icid")).put("pid", 0).put("type", q.optInt("type"))
					.put("analysis", q.optString("analysis")).put("isvideo", q.has("video") ? 1 : 0)
					.putOpt("app_video", q.has("video") ? new JSONObject().put("vid", q.getString("video")) : null)
					.put("translate", q.optString("translate"));
			JSONArray tj = new JSONArray();
			JSONArray same = ApiServer.filter(st.list("questions"), "icid", q.optInt("icid"));
			for (int i = 0; i < same.length(); i++)
				if (same.getJSONObject(i).optInt("question_id") != id)
					tj.put(new JSONObject().put("item_id", same.getJSONObject(i).optInt("question_id"))
							.put("type", same.getJSONObject(i).optInt("type")).put("pid", 0)
							.put("title", same.getJSONObject(i).optString("content")));
			return new JSONObject().put("item_video", item).put("tj_video", tj).put("can_q_a", "n");
		});

		// "<iv hex>|<key hex>" of an encrypted video, encrypted for this session as the app decrypts it
		s.on("CourseLearning", "getSewiseKey", r -> {
			User u = r.user();
			JSONObject v = videos.get(r.param("sourceid"));
			if (v == null)
				throw new ApiError(ApiServer.ERROR, "视频不存在");
			int courseId = v.optInt("course_id");
			if (courseId > 0) {
				JSONObject c = OrderActs.course(st, courseId);
				if (c != null && c.optDouble("price", 0) > 0 && !u.bought.contains("course:" + courseId))
					throw new ApiError(ApiServer.ERROR, "请先购买课程");
			}
			String sign = State.sign(r.param("session_id"), r.act, r.param("student_id"));
			String keyIv = v.getString("iv") + "|" + v.getString("key");
			return new JSONObject().put("sewise", new JSONObject().put("key_iv", OrderActs.aesEncrypt(keyIv, sign)));
		});

		// course pages (v/Course/ID) and files under v/ and cc/
		ApiServer.Handler files = r -> {
			String path = r.subPath.startsWith("Course/") ? r.subPath.substring(7) : r.subPath;
			byte[] f = st.files.get(path);
			if (f != null)
				return new Raw(200, "video/mp4", f);
			JSONObject c = path.matches("\\d+") ? OrderActs.course(st, Integer.parseInt(path)) : null;
			if (c == null)
				return new Raw(404, "text/plain", new byte[0]);
			return Raw.html("<html><head><meta charset=\"utf-8\"><title>" + c.optString("title") + "</title></head><body><h3>"
					+ c.optString("title") + "</h3><p>" + c.optString("teacher") + "</p></body></html>");
		};
		s.onPrefix("v/", files);
		s.onPrefix("cc/", files);
	}

	/** A small MP4-shaped file: ftyp, a moov-sized box, then mdat; contents from rnd. */
	static byte[] plainMp4(Random rnd, int moov, int mdat) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		box(o, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
		byte[] b = new byte[moov - 8];
		rnd.nextBytes(b);
		box(o, "moov", b);
		b = new byte[mdat - 8];
		rnd.nextBytes(b);
		box(o, "mdat", b);
		return o.toByteArray();
	}

	private static void box(ByteArrayOutputStream o, String type, byte[] body) {
		int len = body.length + 8;
		o.write(len >>> 24);
		o.write(len >>> 16);
		o.write(len >>> 8);
		o.write(len);
		o.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
		o.write(body, 0, body.length);
	}

	/** The inverse of the app's AesSegmentDecoder (key and iv in hex). */
	static byte[] encrypt(byte[] plain, String key, String iv) throws Exception {
		int h = readInt(plain, 0);
		int seg = readInt(plain, h) - 4;
		int start = h + 4, aligned = start + (seg >> 4 << 4), end = start + seg;
		byte[] out = plain.clone();
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(unhex(key), "AES"), new IvParameterSpec(unhex(iv)));
		c.doFinal(plain, start, aligned - start, out, start);
		for (int i = end; i < out.length; i++)
			out[i] = (byte) (plain[i] ^ ~out[start + (i - end) % seg]);
		return out;
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
	}

	private static String hex(Random rnd, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(String.format("%02x", rnd.nextInt(256)));
		return sb.toString();
	}

	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
