/*
 * Loads the seed's "tiku" chapters, questions and knowledge points into the shared State lists,
 * then registers handlers that read those lists and keep each user's answers, records, favourites
 * and wrong book in User.props, creating empty containers on first use. A chapter's questions are
 * found by following each question's icid up the chapters' parent chain until it reaches 0, so a
 * chapter also counts the questions of every chapter under it. Both submission handlers, the
 * one-by-one submit and submitPaper, grade through finish. finish compares letters after sorting
 * and upper-casing, updates the user's answers and wrong book, and marks the record done with a
 * rounded percentage score. testReport accepts only a done record and ranks it against the done
 * records of all users that share its paper_id, or its chapter when it has no paper.
 */
package localserver;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import localserver.ApiServer.Reply;
import localserver.State.User;

/**
 * Acts of the question bank's exam flow (rootUrl): chapter lists, one-by-one practice, question
 * details, paper submission and report, error reports, favourites. The seed's "tiku" section adds
 * chapters, questions and knowledge points to the shared lists.
 * <p>
 * Per user, in {@code User.props}: "tiku_answers" {question id: last answer}, "tiku_records"
 * [record], "tiku_favorites" [question id], "tiku_wrong" [question id], "tiku_corrections" [report].
 * A record is one practice or paper: {pdid, type (exam type: 1 chapter practice, 2 mock, 20 free
 * combo...), title, icid, paper_id, question_ids, answers {id: answer}, status (0 open, 1 done),
 * rt, submit_type, regdate, score, right}. Other acts open papers with {@link #newRecord}.
 */
public class TikuActs {

	/** success code of the acts that check for 3666 (getLikeItem, cancelErrorItem) */
	public static final int OK_3666 = 3666;

	public static void install(final ApiServer s) {
		final State st = s.state;
		JSONObject extra = st.seed.optJSONObject("tiku");
		if (extra != null) {
			for (String name : new String[] { "chapters", "questions", "knowledge_points" }) {
				JSONArray a = extra.optJSONArray(name);
				for (int i = 0; a != null && i < a.length(); i++)
					st.list(name).put(a.opt(i));
			}
		}

		s.on("", "getFirstCate", r -> {
			User u = userOrGuest(r);
			JSONArray out = new JSONArray();
			JSONArray cats = ApiServer.filter(st.list("chapters"), "module", r.require("icid_module"), "parent", 0);
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.getJSONObject(i);
				int icid = c.getInt("icid");
				JSONArray qs = questionsOf(st, icid);
				out.put(new JSONObject().put("icid", icid).put("title", c.optString("title"))
						.put("exam_rate", c.optInt("exam_rate")).put("num", qs.length())
						.put("alread_do_rate", percent(doneCount(u, qs), qs.length())));
			}
			return out;
		});

		s.on("", "getAnotherCate", r -> {
			User u = userOrGuest(r);
			int icid = r.intParam("icid", 0);
			JSONObject top = st.find("chapters", "icid", icid);
			if (top == null)
				throw new ApiError(ApiServer.ERROR, "章节不存在");
			JSONArray kids = ApiServer.filter(st.list("chapters"), "parent", icid);
			if (kids.length() == 0)
				kids = new JSONArray().put(top);
			JSONArray out = new JSONArray();
			for (int i = 0; i < kids.length(); i++) {
				JSONObject node = chapterNode(st, u, kids.getJSONObject(i));
				JSONArray childlist = new JSONArray();
				JSONArray grand = ApiServer.filter(st.list("chapters"), "parent", node.getInt("icid"));
				for (int j = 0; j < grand.length(); j++)
					childlist.put(chapterNode(st, u, grand.getJSONObject(j)));
				out.put(node.put("childlist", childlist));
			}
			return out;
		});

		s.on("", "doItemOneByOne", r -> {
			User u = userOrGuest(r);
			JSONArray qs = questionsOf(st, r.intParam("icid", 0));
			JSONArray out = new JSONArray();
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = qs.getJSONObject(i);
				String id = q.optString("question_id");
				String mine = u == null ? "" : props(u, "tiku_answers").optString(id);
				out.put(item(st, u, q).put("pid", 0).put("correct_answer", q.optString("answer"))
						.put("userAnswer", mine).put("istrue", mine.isEmpty() ? "" : (right(q, mine) ? "1" : "2")));
			}
			return out;
		});

		// GET: the question's detail (stem, options, analysis, its video file and translation if it has them)
		s.on("", "getItemInfo", r -> {
			JSONObject q = question(st, r.intParam("item_id", 0));
			JSONArray select = new JSONArray();
			JSONArray opts = q.optJSONArray("options");
			for (int i = 0; opts != null && i < opts.length(); i++)
				select.put(new JSONObject().put("item_id", q.getInt("question_id")).put("item_option", opts.getString(i))
						.put("option", String.valueOf((char) ('A' + i))));
			return new JSONObject().put("title", q.optString("content")).put("option", "").put("select", select)
					.put("analysis", q.optString("analysis")).put("isvideo", q.has("video") ? 1 : 0)
					.putOpt("app_video", q.has("video") ? new JSONObject().put("vid", q.getString("video")) : null)
					.put("translate", q.optString("translate"));
		});

		s.on("", "doItemOneByOneSubmit", r -> {
			User u = r.user();
			JSONArray recs = new JSONArray(r.require("do_item_record"));
			JSONObject answers = new JSONObject();
			JSONArray ids = new JSONArray();
			for (int i = 0; i < recs.length(); i++) {
				JSONObject o = recs.getJSONObject(i);
				question(st, o.getInt("id"));
				answers.put(o.getString("id"), o.optString("userAnswer"));
				ids.put(o.getInt("id"));
			}
			if (ids.length() == 0)
				throw new ApiError(ApiServer.ERROR, "没有可提交的答案");
			int icid = r.intParam("icid", 0);
			JSONObject c = st.find("chapters", "icid", icid);
			JSONObject rec = newRecord(st, u, 1, c == null ? "章节练习" : c.optString("title"), 0, ids);
			rec.put("icid", icid);
			finish(st, u, rec, answers, 0, "2");
			return new JSONObject().put("pdid", rec.getInt("pdid"));
		});

		s.on("", "emptyOnebyOneData", r -> {
			User u = r.user();
			JSONArray qs = questionsOf(st, r.intParam("icid", 0));
			for (int i = 0; i < qs.length(); i++) {
				String id = qs.getJSONObject(i).optString("question_id");
				props(u, "tiku_answers").remove(id);
				u.answers.remove(Integer.valueOf(id));
			}
			return null;
		});

		s.on("", "submitPaper", r -> {
			User u = r.user();
			JSONArray list = new JSONArray(r.require("List"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject p = list.getJSONObject(i);
				JSONObject rec = record(u, p.optInt("pdid"));
				JSONObject ua = p.optJSONObject("ualist");
				finish(st, u, rec, ua == null ? new JSONObject() : ua, p.optInt("rt"), p.optString("submit_type"));
			}
			return null;
		});

		s.on("", "testReport", r -> report(st, r.user(), record(r.user(), r.intParam("pdid", 0))));

		// error report of a question: error_type 1-6 from the user, 9 = apply for a video
		s.on("", "correct", r -> {
			User u = r.user();
			int type = r.intParam("error_type", 0);
			if ((type < 1 || type > 6) && type != 9)
				throw new ApiError(ApiServer.ERROR, "错误类型不正确");
			question(st, r.intParam("question_id", 0));
			list(u, "tiku_corrections").put(new JSONObject().put("question_id", r.intParam("question_id", 0))
					.put("course_id", r.param("course_id")).put("error_type", type).put("error_string", r.param("error_string")));
			return new Reply(ApiServer.OK, type == 9 ? "已申请视频解析" : "提交成功", null);
		});

		// isdel 2 = make favourite, 1 = remove
		s.on("", "favoriteExam", r -> {
			User u = r.user();
			int id = question(st, r.intParam("item_id", 0)).getInt("question_id");
			JSONArray fav = list(u, "tiku_favorites");
			remove(fav, id);
			if (r.intParam("isdel", 0) == 2)
				fav.put(id);
			return null;
		});

		s.on("", "cancelErrorItem", r -> {
			User u = r.user();
			int id = question(st, r.intParam("item_id", 0)).getInt("question_id");
			if (!remove(list(u, "tiku_wrong"), id))
				throw new ApiError(ApiServer.ERROR, "该题不在错题本中");
			return new Reply(OK_3666, "移除成功", null);
		});

		// questions of the same knowledge point, other than the one asked from
		s.on("", "getLikeItem", r -> {
			User u = r.userOrNull();
			int kid = r.intParam("knowledge_id", 0);
			int from = r.intParam("item_id", 0);
			JSONArray items = new JSONArray();
			JSONArray qs = st.list("questions");
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = qs.getJSONObject(i);
				if (q.getInt("question_id") != from && contains(q.optJSONArray("knowledge"), kid))
					items.put(item(st, u, q).put("pid", 0).put("correct_answer", q.optString("answer")));
			}
			if (items.length() == 0)
				throw new ApiError(ApiServer.ERROR, "暂无相似题");
			return new Reply(OK_3666, "ok", new JSONObject().put("num", items.length()).put("item_info", items));
		});
	}

	/** The signed-in user, null for a guest (no session), 104 for a dead session. */
	static User userOrGuest(Request r) throws ApiError {
		return r.param("session_id").isEmpty() ? null : r.user();
	}

	/** A new open record of the user (a practice or a paper instance); its pdid is unique. */
	public static JSONObject newRecord(State st, User u, int type, String title, int paperId, JSONArray questionIds)
			throws Exception {
		JSONObject rec = new JSONObject().put("pdid", st.nextId()).put("type", type).put("title", title)
				.put("paper_id", paperId).put("question_ids", questionIds).put("answers", new JSONObject())
				.put("status", 0).put("regdate", st.now() / 1000);
		list(u, "tiku_records").put(rec);
		return rec;
	}

	/** The user's record of pdid, else 102. */
	public static JSONObject record(User u, int pdid) throws Exception {
		JSONArray recs = list(u, "tiku_records");
		for (int i = 0; i < recs.length(); i++)
			if (recs.getJSONObject(i).getInt("pdid") == pdid)
				return recs.getJSONObject(i);
		throw new ApiError(ApiServer.ERROR, "试卷不存在");
	}

	/** Whether the answer is the question's right answer (multi: same letters in any order). */
	public static boolean right(JSONObject q, String answer) {
		return sorted(q.optString("answer")).equals(sorted(answer == null ? "" : answer.trim()));
	}

	/** Stores the answers into the record, grades it and updates the user's answers and wrong book. */
	static void finish(State st, User u, JSONObject rec, JSONObject answers, int rt, String submitType) throws Exception {
		JSONArray ids = rec.getJSONArray("question_ids");
		JSONObject stored = rec.getJSONObject("answers");
		int right = 0;
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getString(i);
			String a = answers.optString(id, stored.optString(id));
			stored.put(id, a);
			if (a.isEmpty())
				continue;
			boolean ok = right(question(st, ids.getInt(i)), a);
			right += ok ? 1 : 0;
			props(u, "tiku_answers").put(id, a);
			u.answers.put(ids.getInt(i), ok);
			JSONArray wrong = list(u, "tiku_wrong");
			remove(wrong, ids.getInt(i));
			if (!ok)
				wrong.put(ids.getInt(i));
		}
		rec.put("right", right).put("score", percent(right, ids.length())).put("status", 1).put("rt", rt)
				.put("submit_type", submitType).put("regdate", st.now() / 1000);
	}

	/** testReport: score, right/wrong per question and per type, rank among all submissions of the paper. */
	static JSONObject report(State st, User u, JSONObject rec) throws Exception {
		if (rec.optInt("status") != 1)
			throw new ApiError(ApiServer.ERROR, "试卷尚未提交");
		JSONArray ids = rec.getJSONArray("question_ids");
		JSONObject answers = rec.getJSONObject("answers");
		int n = ids.length();
		JSONArray groups = new JSONArray();
		for (int type : new int[] { 1, 2, 3, 5 }) {
			JSONArray pdata = new JSONArray();
			int ok = 0;
			for (int i = 0; i < n; i++) {
				JSONObject q = question(st, ids.getInt(i));
				if (q.optInt("type") != type)
					continue;
				String a = answers.optString(ids.getString(i));
				boolean r = !a.isEmpty() && right(q, a);
				ok += r ? 1 : 0;
				JSONObject p = item(st, u, q).put("ExamID", q.getInt("question_id")).put("userAnswer", a)
						.put("yanswer", q.optString("answer")).put("istrue", r ? 1 : 2)
						.put("favorite", contains(list(u, "tiku_favorites"), q.getInt("question_id")) ? 2 : 1);
				pdata.put(p);
			}
			if (pdata.length() == 0)
				continue;
			groups.put(new JSONObject().put("examtype", typeName(type)).put("len", pdata.length()).put("isture", ok)
					.put("typesocre", percent(pdata.length(), n)).put("usertypesocre", percent(ok, n))
					.put("typepercentum", percent(ok, pdata.length())).put("pdata", pdata));
		}
		int score = rec.getInt("score");
		// the same paper: same paper_id, or the same chapter for practices
		String key = rec.optInt("paper_id") > 0 ? "p" + rec.optInt("paper_id") : "c" + rec.optInt("icid");
		int all = 0, lower = 0, mine = 0, sum = 0;
		for (User other : st.users.values()) {
			JSONArray recs = list(other, "tiku_records");
			for (int i = 0; i < recs.length(); i++) {
				JSONObject o = recs.getJSONObject(i);
				String k = o.optInt("paper_id") > 0 ? "p" + o.optInt("paper_id") : "c" + o.optInt("icid");
				if (o.optInt("status") != 1 || !k.equals(key))
					continue;
				all++;
				sum += o.optInt("score");
				lower += o.optInt("score") < score ? 1 : 0;
				mine += other == u ? 1 : 0;
			}
		}
		JSONObject paperDetail = new JSONObject().put("jb", percent(lower, all)).put("pnum", mine)
				.put("avgnum", String.valueOf(all == 0 ? 0 : Math.round((float) sum / all)));
		JSONObject paperData = new JSONObject().put("score", String.valueOf(score)).put("type", rec.optInt("type"))
				.put("itemcount", n).put("right_num", rec.optInt("right")).put("accuracy", score)
				.put("paper_data", groups);
		return new JSONObject().put("paperDetail", paperDetail).put("paperData", paperData);
	}

	/** One question as the item lists show it (without the user's answer). */
	static JSONObject item(State st, User u, JSONObject q) throws Exception {
		int id = q.getInt("question_id");
		JSONArray kps = new JSONArray();
		JSONArray k = q.optJSONArray("knowledge");
		for (int i = 0; k != null && i < k.length(); i++) {
			JSONObject kp = st.find("knowledge_points", "knowledge_id", k.get(i));
			if (kp != null)
				kps.put(kp);
		}
		JSONArray opts = q.optJSONArray("options");
		return new JSONObject().put("type", q.optInt("type")).put("item_id", id)
				.put("partnum", q.optInt("type") == 3 ? 2 : opts == null ? 0 : opts.length())
				.put("is_favorite", u != null && contains(list(u, "tiku_favorites"), id) ? 2 : 1)
				.put("notenum", ApiServer.filter(st.list("tiku_notes"), "item_id", id, "item_type", "tiku").length()).put("knowledge_point_tag", kps);
	}

	static JSONObject chapterNode(State st, User u, JSONObject c) throws Exception {
		int icid = c.getInt("icid");
		JSONArray qs = questionsOf(st, icid);
		int done = doneCount(u, qs);
		return new JSONObject().put("icid", icid).put("id", icid).put("title", c.optString("title"))
				.put("num", qs.length()).put("alread_do_num", done).put("alread_do_rate", percent(done, qs.length()));
	}

	/** The questions of a chapter and of all chapters under it. */
	static JSONArray questionsOf(State st, int icid) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray qs = st.list("questions");
		for (int i = 0; i < qs.length(); i++) {
			JSONObject q = qs.getJSONObject(i);
			for (int c = q.optInt("icid"); c != 0;) {
				if (c == icid) {
					out.put(q);
					break;
				}
				JSONObject ch = st.find("chapters", "icid", c);
				c = ch == null ? 0 : ch.optInt("parent");
			}
		}
		return out;
	}

	static JSONObject question(State st, int id) throws ApiError {
		JSONObject q = st.find("questions", "question_id", id);
		if (q == null)
			throw new ApiError(ApiServer.ERROR, "题目不存在");
		return q;
	}

	static int doneCount(User u, JSONArray qs) {
		int n = 0;
		for (int i = 0; u != null && i < qs.length(); i++)
			n += u.answers.containsKey(qs.optJSONObject(i).optInt("question_id")) ? 1 : 0;
		return n;
	}

	static int percent(int part, int whole) {
		return whole == 0 ? 0 : Math.round(100f * part / whole);
	}

	static String typeName(int type) {
		return type == 1 ? "单选题" : type == 2 ? "多选题" : type == 3 ? "判断题" : "综合题";
	}

	static String sorted(String s) {
		char[] c = s.toUpperCase().toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	/** The user's per-area object under props, created empty. */
	static JSONObject props(User u, String name) throws Exception {
		JSONObject o = u.props.optJSONObject(name);
		if (o == null)
			u.props.put(name, o = new JSONObject());
		return o;
	}

	/** The user's per-area list under props, created empty. */
	static JSONArray list(User u, String name) throws Exception {
		JSONArray a = u.props.optJSONArray(name);
		if (a == null)
			u.props.put(name, a = new JSONArray());
		return a;
	}

	static boolean contains(JSONArray a, int v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optInt(i) == v)
				return true;
		return false;
	}

	static boolean remove(JSONArray a, int v) {
		for (int i = 0; i < a.length(); i++)
			if (a.optInt(i) == v) {
				a.remove(i);
				return true;
			}
		return false;
	}
}
