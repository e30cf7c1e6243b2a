package localserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import liveserver.LiveServer;
import localserver.ApiServer.Raw;
import localserver.ApiServer.Reply;
import localserver.State.User;

/**
 * Acts of the live courses (path Zhibo): the course list by subject / replay only / paid only
 * (charges, the VIP page) / page (getListLive), a course's detail with its series (getLiveDetail),
 * booking per user (bespeakLive),
 * the live URL of the room (bbbLiveUrl: admits the user to the live-server stand-in, which answers
 * config XML and meeting info); the web live page (zhibo/index/applaying/) and the chat picture
 * upload (live/Live/getLiveUploadPic, pictures under live/upload/).
 * <p>
 * Live courses are the seed "courses" of type "live". The status comes from the clock: before the
 * start 7 (6 once the user booked), during 3, after 4 with a replay else 5. A paid course that the
 * user has not bought ("course:ID" in User.bought) can be neither booked nor entered.
 */
public class LiveActs {

	/** courses per page of the list (tests may lower it) */
	public static int PAGE_SIZE = 10;
	/** LiveActs' upload key salt (ChatHelper) */
	public static final String UPLOAD_SALT = "YOUR_UPLOAD_KEY_SALT";

	private static final Map<ApiServer, LiveServer> LIVE_SERVERS = new HashMap<>();

	/** The live-server stand-in of this API server, started on first use. */
	public static synchronized LiveServer live(ApiServer s) throws Exception {
		LiveServer l = LIVE_SERVERS.get(s);
		if (l == null)
			LIVE_SERVERS.put(s, l = new LiveServer().start());
		return l;
	}

	public static void install(final ApiServer s) {
		final State st = s.state;

		s.on("Zhibo", "getListLive", r -> {
			int subject = r.intParam("subject_id", 0);
			int page = r.intParam("page_num", 1);
			if (page < 1)
				throw new ApiError(ApiServer.ERROR, "bad page_num: " + page);
			boolean replayOnly = "1".equals(r.param("backlive"));
			User u = r.userOrNull();
			JSONArray all = ApiServer.filter(st.list("courses"), "type", "live");
			JSONArray out = new JSONArray();
			int skip = (page - 1) * PAGE_SIZE;
			for (int i = 0; i < all.length() && out.length() < PAGE_SIZE; i++) {
				JSONObject c = all.getJSONObject(i);
				if (subject != 0 && c.optInt("subject_id") != subject)
					continue;
				if (replayOnly && c.optString("replay").isEmpty())
					continue;
				if ("1".equals(r.param("charges")) && c.optDouble("price", 0) <= 0)
					continue;
				if (skip-- > 0)
					continue;
				out.put(item(s, c, u));
			}
			return new JSONObject().put("listReturn", out);
		});

		s.on("Zhibo", "getLiveDetail", r -> {
			JSONObject c = course(st, r);
			User u = r.userOrNull();
			JSONArray series = new JSONArray();
			JSONArray ids = c.optJSONArray("series");
			for (int i = 0; ids != null && i < ids.length(); i++)
				series.put(item(s, st.find("courses", "course_id", ids.getInt(i)), u));
			return new JSONObject().put("live", item(s, c, u)).put("series", series);
		});

		s.on("Zhibo", "bespeakLive", r -> {
			User u = r.user();
			JSONObject c = course(st, r);
			if (paidNotBought(c, u))
				throw new ApiError(ApiServer.ERROR, "请先购买该课程");
			int status = status(st, c, u);
			if (status == 6)
				throw new ApiError(ApiServer.ERROR, "您已预约过该直播");
			if (status != 7)
				throw new ApiError(ApiServer.ERROR, "该直播不可预约");
			booked(u).put(c.getInt("course_id"));
			return new Reply(ApiServer.OK, "预约成功，开课前会提醒您", new JSONObject());
		});

		// the room's live URL; LiveUrlTask takes 1100 as success
		s.on("Zhibo", "bbbLiveUrl", r -> {
			User u = r.user();
			JSONObject c = course(st, r);
			if (paidNotBought(c, u))
				throw new ApiError(ApiServer.ERROR, "请先购买该课程");
			if (status(st, c, u) != 3)
				throw new ApiError(ApiServer.ERROR, "直播未开始或已结束");
			String name = r.param("nickname").isEmpty() ? u.nickname : r.param("nickname");
			String url = live(s).admit("live-" + c.getInt("course_id"), c.optString("title"), "" + u.studentId, name);
			return new Reply(1100, "ok", new JSONObject().put("returnList", new JSONObject().put("live_url", url)));
		});

		// the web live page of LiveUrlBuilder
		s.onPrefix("zhibo/index/applaying/", r -> {
			if (!State.sign(r.param("session_id"), r.param("act"), r.param("student_id")).equals(r.param("token")))
				return Raw.html("<html><body>sign error</body></html>");
			User u = r.userOrNull();
			JSONObject c = st.find("courses", "course_id", r.param("live_id"));
			String body;
			if (u == null)
				body = "请先登录";
			else if (c == null)
				body = "直播不存在";
			else if (paidNotBought(c, u))
				body = "请先购买该课程";
			else if (status(st, c, u) != 3)
				body = "直播未开始或已结束";
			else
				body = "正在直播：" + c.optString("title");
			return Raw.html("<html><head><meta charset=\"utf-8\"></head><body><h3>" + body + "</h3></body></html>");
		});

		// chat picture upload: {ret:0, picurl:"/upload/N.jpg"} or ret 1 with msg
		s.onPrefix("live/Live/getLiveUploadPic", r -> {
			String id = r.param("id");
			JSONObject a = new JSONObject();
			if (!State.md5(UPLOAD_SALT + id).equals(r.param("key"))) {
				a.put("ret", 1).put("msg", "key error");
			} else if (r.param("image").trim().isEmpty() || st.find("courses", "course_id", id) == null) {
				a.put("ret", 2).put("msg", "no image");
			} else {
				String name = "upload/" + st.nextId() + ".jpg";
				st.files.put("live/" + name, Base64.getMimeDecoder().decode(r.param("image")));
				a.put("ret", 0).put("picurl", "/" + name);
			}
			return new Raw(200, "application/json; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
		});

		s.onPrefix("live/upload/", r -> {
			byte[] f = st.files.get("live/upload/" + r.subPath);
			return f == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "image/jpeg", f);
		});
	}

	/** The live course of live_id, or 102. */
	private static JSONObject course(State st, Request r) throws Exception {
		JSONObject c = st.find("courses", "course_id", r.require("live_id"));
		if (c == null || !"live".equals(c.optString("type")))
			throw new ApiError(ApiServer.ERROR, "直播不存在");
		return c;
	}

	private static boolean paidNotBought(JSONObject c, User u) {
		return c.optDouble("price", 0) > 0 && (u == null || !u.bought.contains("course:" + c.optInt("course_id")));
	}

	/** the ids of the lives the user booked */
	private static JSONArray booked(User u) throws Exception {
		JSONArray a = u.props.optJSONArray("booked_lives");
		if (a == null)
			u.props.put("booked_lives", a = new JSONArray());
		return a;
	}

	private static boolean hasBooked(User u, int id) throws Exception {
		JSONArray a = u == null ? null : u.props.optJSONArray("booked_lives");
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.getInt(i) == id)
				return true;
		return false;
	}

	private static long seconds(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
	}

	private static int status(State st, JSONObject c, User u) throws Exception {
		long now = st.now() / 1000;
		if (now < seconds(c.optString("start")))
			return hasBooked(u, c.getInt("course_id")) ? 6 : 7;
		if (now <= seconds(c.optString("end")))
			return 3;
		return c.optString("replay").isEmpty() ? 5 : 4;
	}

	/** A course as the app's LiveItem(JSONObject) reads it (the keys of the question bank's live info). */
	private static JSONObject item(ApiServer s, JSONObject c, User u) throws Exception {
		State st = s.state;
		int id = c.getInt("course_id");
		int bookings = 0;
		for (User x : st.users.values())
			bookings += hasBooked(x, id) ? 1 : 0;
		int status = status(st, c, u);
		double price = c.optDouble("price", 0);
		JSONObject o = new JSONObject().put("liveId", id).put("title", c.optString("title"))
				.put("teacherName", c.optString("teacher")).put("summary", c.optString("summary"))
				.put("imgUrl", s.abs(c.optString("pic"))).put("subjectId", c.optString("subject_id"))
				.put("startTime", seconds(c.optString("start"))).put("endTime", seconds(c.optString("end")))
				.put("countBespeak", bookings).put("nowStatus", status).put("isnewlive", status == 4 || status == 5 ? 0 : 1)
				.put("liveType", c.optInt("live_type")).put("joinType", c.optInt("join_type"))
				.put("price", price).put("isNeedPay", paidNotBought(c, u) ? 1 : 0)
				.put("isBuy", price > 0 && !paidNotBought(c, u) ? 1 : 0)
				.put("isseries", c.has("series") ? 1 : 0).put("duration", c.optLong("duration"));
		if (!c.optString("replay").isEmpty())
			o.put("replayInfo", "replay").put("path", c.optString("replay")).put("url", s.abs("cdn/" + c.optString("replay")));
		return o;
	}
}
