/*
 * Registers handlers on the ApiServer for system messages, the saved exam date, news, the answerer
 * list, the QR code and the rankings, all reading seed lists and User fields of the shared State.
 * The list handlers filter a seed list by project_id, sort it by id, highest first, and cut out a
 * page of ten rows. Read message ids and saved exam dates are kept on the User, and rankings count
 * each user's answers or their rows in "tiku_notes".
 */
package localserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import localserver.ApiServer.Reply;
import localserver.State.User;

/**
 * Acts of the index pages: system messages with each user's read state (Set listSysMsg,
 * accessSysMsg), the exam date a user picks (Set saveCountDown, shown by the home countdown), news
 * pages and details (Other listNews, getNews), Q&A helpers (Other getAnswerList), rankings of
 * questions done and notes written (Other getRankList) and the app's QR code (Other getQrCode).
 * Notes are counted from the state list "tiku_notes" that {@link Tiku2Acts} keeps.
 */
public class IndexActs {

	/** rows per page of the message and news lists */
	public static final int PAGE_SIZE = 10;
	/** rows of a ranking */
	public static final int RANK_SIZE = 50;

	public static void install(final ApiServer s) {
		final State st = s.state;

		s.on("Set", "listSysMsg", r -> {
			User u = r.userOrNull();
			if (u == null && !r.param("session_id").isEmpty())
				throw new ApiError(ApiServer.SESSION_EXPIRED, "登录已失效，请重新登录");
			JSONArray msgs = page(newestFirst(ApiServer.filter(st.list("messages"), "project_id", r.require("project_id")), "sys_id"),
					r.intParam("page", 1));
			JSONArray out = new JSONArray();
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject m = msgs.getJSONObject(i);
				out.put(new JSONObject().put("sysId", m.optInt("sys_id")).put("sysTitle", m.optString("title"))
						.put("sysUrl", s.abs(m.optString("url"))).put("sysSummary", m.optString("summary"))
						.put("sysDate", m.optString("date")).put("sysType", m.optInt("type"))
						.put("mark", u != null && u.readMessages.contains(m.optInt("sys_id")) ? 1 : 0));
			}
			return out;
		});

		s.on("Set", "accessSysMsg", r -> {
			User u = r.user();
			int id = r.intParam("sys_id", 0);
			if (st.find("messages", "sys_id", id) == null)
				throw new ApiError(ApiServer.ERROR, "消息不存在: " + id);
			u.readMessages.add(id);
			return new JSONObject().put("sysId", id);
		});

		s.on("Set", "saveCountDown", r -> {
			User u = r.user();
			String subject = r.require("subject_id");
			JSONObject sub = st.find("subjects", "subject_id", subject);
			if (sub == null || !sub.optString("project_id").equals(r.param("project_id")))
				throw new ApiError(ApiServer.ERROR, "科目不存在: " + subject);
			String date = r.require("exam_date");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			long time;
			try {
				time = f.parse(date).getTime();
				date = f.format(new java.util.Date(time));
			} catch (ParseException e) {
				throw new ApiError(ApiServer.ERROR, "日期格式不正确: " + date);
			}
			if (date.compareTo(st.today()) <= 0)
				throw new ApiError(ApiServer.ERROR, "考试日期须在今天之后");
			JSONObject dates = u.props.optJSONObject("exam_dates");
			if (dates == null)
				u.props.put("exam_dates", dates = new JSONObject());
			dates.put(subject, date);
			return new Reply(ApiServer.OK, "保存成功", new JSONObject().put("countdown_data", time / 1000));
		});

		s.on("Other", "listNews", r -> {
			int page = r.intParam("page", 1);
			JSONArray news = page(newestFirst(ApiServer.filter(st.list("news"), "project_id", r.require("project_id")), "news_id"), page);
			JSONArray out = new JSONArray();
			for (int i = 0; i < news.length(); i++)
				out.put(news(s, news.getJSONObject(i)).put("content", ""));
			return out;
		});

		s.on("Other", "getNews", r -> {
			JSONObject n = st.find("news", "news_id", r.require("news_id"));
			if (n == null || !n.optString("project_id").equals(r.param("project_id")))
				throw new ApiError(ApiServer.ERROR, "资讯不存在: " + r.param("news_id"));
			return news(s, n);
		});

		s.on("Other", "getAnswerList", r -> {
			JSONArray list = StartActs.project(st, r).optJSONArray("answerers");
			return list == null ? new JSONArray() : list;
		});

		s.on("Other", "getQrCode", r -> {
			String pic = StartActs.project(st, r).optString("qrcode");
			if (pic.isEmpty())
				throw new ApiError(ApiServer.ERROR, "暂无二维码");
			return new JSONObject().put("url", s.abs(pic));
		});

		s.on("Other", "getRankList", r -> {
			User me = r.user();
			final int type = r.intParam("rank_type", 0);
			if (type != 100 && type != 200)
				throw new ApiError(ApiServer.ERROR, "bad rank_type: " + type);
			List<User> all = new ArrayList<>(st.users.values());
			Collections.sort(all, (a, b) -> a.studentId - b.studentId);
			Collections.sort(all, (a, b) -> count(st, b, type) - count(st, a, type));
			JSONArray list = new JSONArray();
			JSONObject self = null;
			for (int i = 0; i < all.size(); i++) {
				User u = all.get(i);
				JSONObject row = new JSONObject().put("student_id", u.studentId).put("rank", i + 1)
						.put("nickname", u.nickname.isEmpty() ? u.phone : u.nickname).put("img", s.abs(u.img))
						.put("num", count(st, u, type));
				if (u == me)
					self = row;
				if (list.length() < RANK_SIZE && row.getInt("num") > 0)
					list.put(row);
			}
			return new JSONObject().put("self", self).put("list", list);
		});
	}

	/** The exam date the user saved for the subject, else the subject's own, in epoch seconds. */
	public static long examDate(User u, JSONObject sub) throws Exception {
		JSONObject dates = u == null ? null : u.props.optJSONObject("exam_dates");
		String date = dates == null ? "" : dates.optString(sub.optString("subject_id"));
		return new SimpleDateFormat("yyyy-MM-dd").parse(date.isEmpty() ? sub.optString("exam_date") : date).getTime() / 1000;
	}

	/** questions answered (100) or notes written (200) */
	static int count(State st, User u, int type) {
		return type == 100 ? u.answers.size() : ApiServer.filter(st.list("tiku_notes"), "student_id", u.studentId).length();
	}

	private static JSONObject news(ApiServer s, JSONObject n) throws Exception {
		return new JSONObject().put("id", n.optInt("news_id")).put("title", n.optString("title"))
				.put("summary", n.optString("summary")).put("content", n.optString("content"))
				.put("url", s.abs(n.optString("url"))).put("pic", s.abs(n.optString("pic")))
				.put("date", n.optString("date"));
	}

	/** The list sorted by the id key, highest first. */
	private static JSONArray newestFirst(JSONArray a, final String idKey) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		Collections.sort(l, (x, y) -> y.optInt(idKey) - x.optInt(idKey));
		return new JSONArray(l);
	}

	/** Rows of the page (from 1); a page past the end is empty. */
	private static JSONArray page(JSONArray a, int page) throws ApiError {
		if (page < 1)
			throw new ApiError(ApiServer.ERROR, "bad page: " + page);
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < a.length() && i < page * PAGE_SIZE; i++)
			out.put(a.opt(i));
		return out;
	}
}
