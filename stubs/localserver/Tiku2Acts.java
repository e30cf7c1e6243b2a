package localserver;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import localserver.ApiServer.Raw;
import localserver.State.User;

/**
 * Acts of the question bank's own pages: notes (Note), exercise records, favourites and wrong book,
 * ability report, study-path placement (Path), handouts and their PDF files, the chapter tree with
 * the user's counts (itemCategoryList), real/mock and
 * free-combo papers, reading and simulation modules, charge papers.
 * Papers are the user's records of {@link TikuActs} (props "tiku_records"); answers, favourites and
 * wrong questions are the ones the exam flow keeps there. Notes live in the state list "tiku_notes":
 * {note_id, student_id, item_id, item_type, num, content, isself (0 public, 1 private), regdate,
 * collectors [student id]}.
 */
public class Tiku2Acts {

	static final int PAGE = 10;

	public static void install(final ApiServer s) {
		final State st = s.state;
		JSONObject extra = st.seed.optJSONObject("tiku2");
		if (extra != null) {
			for (String name : new String[] { "chapters", "questions" }) {
				JSONArray a = extra.optJSONArray(name);
				for (int i = 0; a != null && i < a.length(); i++)
					st.list(name).put(a.opt(i));
			}
		}

		// ---- notes
		s.on("Note", "noteList", r -> {
			User u = r.user();
			String itemType = r.param("item_type");
			boolean perQuestion = r.intParam("type", 0) == 0;
			boolean mine = "0".equals(r.param("style"));
			int itemId = r.intParam("item_id", 0);
			JSONArray all = st.list("tiku_notes"), picked = new JSONArray();
			for (int pass = 0; pass < 2; pass++)
				for (int i = 0; i < all.length(); i++) {
					JSONObject n = all.getJSONObject(i);
					boolean own = n.getInt("student_id") == u.studentId;
					if (!itemType.equals(n.optString("item_type")))
						continue;
					boolean take;
					if (perQuestion) // own note first, then the public notes of others
						take = n.getInt("item_id") == itemId && (pass == 0 ? own : !own && n.optInt("isself") == 0);
					else
						take = pass == 0 && (mine ? own : TikuActs.contains(n.getJSONArray("collectors"), u.studentId));
					if (take)
						picked.put(n);
				}
			JSONArray out = new JSONArray();
			int page = r.intParam("page_num", 1);
			for (int i = (page - 1) * PAGE; i < picked.length() && i < page * PAGE; i++) {
				JSONObject n = picked.getJSONObject(i);
				User author = st.users.get(n.getInt("student_id"));
				out.put(new JSONObject().put("item_id", n.getInt("item_id")).put("note_id", n.getInt("note_id"))
						.put("num", n.optInt("num")).put("content", n.optString("content"))
						.put("student_id", n.getInt("student_id"))
						.put("type", n.getInt("student_id") == u.studentId ? 0 : 1).put("isself", n.optInt("isself"))
						.put("img", author == null ? "" : s.abs(author.img))
						.put("nickname", author == null ? "" : author.nickname)
						.put("cai", TikuActs.contains(n.getJSONArray("collectors"), u.studentId) ? 1 : 0)
						.put("collect_num", n.getJSONArray("collectors").length())
						.put("regdate", n.optLong("regdate")));
			}
			return out;
		});

		s.on("Note", "noteHandle", r -> {
			User u = r.user();
			int itemId = r.intParam("item_id", 0);
			String itemType = r.require("item_type");
			String content = r.param("content").trim();
			if (content.length() > 500)
				throw new ApiError(ApiServer.ERROR, "笔记内容不能超过500字");
			JSONArray all = st.list("tiku_notes");
			JSONObject note = null;
			for (int i = 0; i < all.length(); i++) {
				JSONObject n = all.getJSONObject(i);
				if (n.getInt("student_id") == u.studentId && n.getInt("item_id") == itemId
						&& itemType.equals(n.optString("item_type"))) {
					if (content.isEmpty()) { // an emptied note is deleted
						all.remove(i);
						return new JSONObject().put("note_id", n.getInt("note_id"));
					}
					note = n;
				}
			}
			if (content.isEmpty())
				throw new ApiError(ApiServer.ERROR, "请输入笔记内容");
			if (note == null) {
				if ("tiku".equals(itemType))
					TikuActs.question(st, itemId);
				note = new JSONObject().put("note_id", st.nextId()).put("student_id", u.studentId)
						.put("item_id", itemId).put("item_type", itemType).put("num", r.intParam("type", 0))
						.put("collectors", new JSONArray());
				all.put(note);
			}
			note.put("content", content).put("isself", "0".equals(r.param("isself")) ? 0 : 1)
					.put("regdate", st.now() / 1000);
			return new JSONObject().put("note_id", note.getInt("note_id"));
		});

		s.on("Note", "collect", r -> {
			User u = r.user();
			JSONObject n = st.find("tiku_notes", "note_id", r.require("note_id"));
			if (n == null || n.getInt("student_id") != r.intParam("friend_id", 0))
				throw new ApiError(ApiServer.ERROR, "笔记不存在");
			JSONArray c = n.getJSONArray("collectors");
			TikuActs.remove(c, u.studentId);
			if ("0".equals(r.param("status")))
				c.put(u.studentId);
			return new JSONObject();
		});

		// ---- exercise records
		s.on("", "exerciesHistoryList", r -> {
			User u = r.user();
			JSONArray recs = TikuActs.list(u, "tiku_records"), out = new JSONArray();
			int page = r.intParam("page_num", 1);
			for (int k = recs.length() - 1 - (page - 1) * PAGE, n = 0; k >= 0 && n < PAGE; k--, n++) {
				JSONObject rec = recs.getJSONObject(k);
				int total = rec.getJSONArray("question_ids").length();
				int answered = rec.getJSONObject("answers").length();
				JSONObject detail = new JSONObject().put("paper_data_log_id", 0).put("paper_data_id", rec.getInt("pdid"))
						.put("type", rec.getInt("type")).put("title", rec.optString("title")).put("totalnum", total)
						.put("answered", answered).put("correct", rec.optInt("right"))
						.put("wrongnum", answered - rec.optInt("right")).put("score", rec.optInt("score"))
						.put("regdate", rec.optLong("regdate")).put("modifydate", rec.optLong("regdate"))
						.put("status", rec.getInt("status")).put("times", 1);
				out.put(new JSONObject().put("pdid", rec.getInt("pdid")).put("project_id", u.projectId)
						.put("subject_id", u.subjectId).put("status", rec.getInt("status"))
						.put("sub_time", rec.optLong("regdate")).put("title", rec.optString("title"))
						.put("type", rec.getInt("type")).put("history_paper_list", new JSONArray().put(detail)));
			}
			return out;
		});

		// ---- favourites and wrong book
		s.on("", "getUserItem", r -> {
			User u = r.user();
			JSONArray ids = TikuActs.list(u, "favorite".equals(r.param("r_type")) ? "tiku_favorites" : "tiku_wrong");
			int filter = r.intParam("type", 0);
			int[] count = new int[6];
			JSONArray items = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject q = TikuActs.question(st, ids.getInt(i));
				count[q.optInt("type")]++;
				if (filter == 0 || q.optInt("type") == filter)
					items.put(new JSONObject().put("item_id", q.getInt("question_id")).put("title", q.optString("content"))
							.put("type", q.optInt("type")));
			}
			JSONArray page = new JSONArray();
			int p = r.intParam("page_num", 1);
			for (int i = (p - 1) * PAGE; i < items.length() && i < p * PAGE; i++)
				page.put(items.get(i));
			JSONObject data = new JSONObject().put("item", page);
			if ("true".equals(r.param("is_num")))
				data.put("num", new JSONObject().put("radio", count[1]).put("multi", count[2]).put("judge", count[3])
						.put("comprehensive", count[5]));
			return data;
		});

		s.on("", "getOneItemDetails", r -> detail(st, r.userOrNull(), TikuActs.question(st, r.intParam("item_id", 0))));

		s.on("", "myItemList", r -> {
			User u = r.user();
			String list = r.intParam("type", 2) == 3 ? "tiku_favorites" : "tiku_wrong";
			JSONArray out = new JSONArray();
			JSONArray tops = ApiServer.filter(st.list("chapters"), "subject_id", u.subjectId, "parent", 0);
			for (int i = 0; i < tops.length(); i++) {
				JSONObject node = bookNode(st, u, tops.getJSONObject(i), list, 1);
				if (node != null)
					out.put(node);
			}
			return new JSONObject().put("list_data", out);
		});

		s.on("", "errorOrFavoriteList", r -> {
			User u = r.user();
			JSONArray ids = TikuActs.list(u, r.intParam("type", 2) == 3 ? "tiku_favorites" : "tiku_wrong");
			JSONArray qs = TikuActs.questionsOf(st, r.intParam("icid", 0)), out = new JSONArray();
			for (int i = 0; i < qs.length(); i++)
				if (TikuActs.contains(ids, qs.getJSONObject(i).getInt("question_id")))
					out.put(detail(st, u, qs.getJSONObject(i)));
			return out;
		});

		// ---- ability report, computed from the user's graded answers
		s.on("", "abilityAssess", r -> {
			User u = r.user();
			int right = 0;
			JSONObject kpWrong = new JSONObject(), kpAll = new JSONObject();
			for (java.util.Map.Entry<Integer, Boolean> e : u.answers.entrySet()) {
				right += e.getValue() ? 1 : 0;
				JSONArray k = TikuActs.question(st, e.getKey()).optJSONArray("knowledge");
				for (int i = 0; k != null && i < k.length(); i++) {
					kpAll.put(k.getString(i), kpAll.optInt(k.getString(i)) + 1);
					if (!e.getValue())
						kpWrong.put(k.getString(i), kpWrong.optInt(k.getString(i)) + 1);
				}
			}
			int total = u.answers.size(), accuracy = TikuActs.percent(right, total);
			JSONArray trend = new JSONArray();
			JSONArray recs = TikuActs.list(u, "tiku_records");
			for (int i = 0; i < recs.length(); i++) {
				JSONObject rec = recs.getJSONObject(i);
				if (rec.optInt("status") == 1)
					trend.put(new JSONObject().put("pdid", rec.getInt("pdid")).put("title", rec.optString("title"))
							.put("itemcount", rec.getJSONArray("question_ids").length())
							.put("modifydate", rec.optLong("regdate")).put("score", rec.optInt("score")));
			}
			int wrongAll = total - right, shown = 0;
			JSONArray top = new JSONArray();
			for (java.util.Iterator<String> it = kpWrong.keys(); it.hasNext() && top.length() < 5;) {
				String id = it.next();
				JSONObject kp = st.find("knowledge_points", "knowledge_id", id);
				shown += kpWrong.getInt(id);
				top.put(new JSONObject().put("id", Integer.parseInt(id)).put("knowledge_id", Integer.parseInt(id))
						.put("title", kp == null ? id : kp.optString("title"))
						.put("definition", kp == null ? "" : kp.optString("definition"))
						.put("rate", TikuActs.percent(kpWrong.getInt(id), wrongAll)));
			}
			return new JSONObject().put("isrecommend", 0).put("report_time", st.today()).put("item_total", total)
					.put("score", accuracy).put("accuracy", accuracy).put("trend_analysis", trend)
					.put("study_suggest", "").put("assess_suggest", "")
					.put("wrong_knowledge_point", new JSONObject().put("top5", top)
							.put("other_rate", Math.max(0, 100 - TikuActs.percent(shown, wrongAll))))
					.put("ads", new JSONArray());
		});

		// ---- study path placement
		s.on("Path", "getPathPaper", r -> {
			r.user();
			String subject = r.require("subject_id");
			JSONArray qs = ApiServer.filter(st.list("questions"), "subject_id", subject), pdata = new JSONArray();
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = qs.getJSONObject(i);
				if (q.optInt("type") != 1)
					continue;
				JSONArray sel = new JSONArray(), opts = q.getJSONArray("options");
				for (int k = 0; k < opts.length(); k++)
					sel.put(new JSONObject().put("item_option", opts.getString(k)));
				pdata.put(new JSONObject().put("type", 1).put("ExamID", q.getInt("question_id"))
						.put("title", q.optString("content")).put("select", sel));
			}
			return new JSONObject().put("paper", new JSONObject().put("pdid", 0).put("paper_id", Integer.parseInt(subject))
					.put("type", "path").put("itemcount", pdata.length()).put("subject_id", subject)
					.put("title", "学习路径测评").put("runtime", 0)
					.put("paper_data", new JSONArray().put(new JSONObject().put("pdata", pdata))));
		});

		s.on("Path", "submitPathPaper", r -> {
			User u = r.user();
			JSONObject answers = new JSONObject(r.require("answer"));
			if (answers.length() == 0)
				throw new ApiError(ApiServer.ERROR, "请先作答");
			int right = 0;
			for (java.util.Iterator<String> it = answers.keys(); it.hasNext();) {
				String id = it.next();
				right += TikuActs.right(TikuActs.question(st, Integer.parseInt(id)), answers.getString(id)) ? 1 : 0;
			}
			int subject = r.intParam("subject_id", 0);
			TikuActs.props(u, "tiku_path").put(String.valueOf(subject),
					new JSONObject().put("answers", answers).put("level", 1 + right));
			u.noPathSubjects.remove(Integer.valueOf(subject));
			return new JSONObject().put("level", 1 + right);
		});

		// ---- handouts and their files
		s.on("", "getItemCategoryHandout", r -> {
			JSONArray kids = ApiServer.filter(st.list("chapters"), "parent", r.require("icid")), out = new JSONArray();
			for (int i = 0; i < kids.length(); i++) {
				JSONObject c = kids.getJSONObject(i);
				int icid = c.getInt("icid");
				out.put(new JSONObject().put("icid", icid).put("title", c.optString("title"))
						.put("handout", new JSONArray().put(new JSONObject().put("sizes", handout(c).length)
								.put("title", c.optString("title") + "讲义").put("url", s.abs("cdn/handout/" + icid + ".pdf")))));
			}
			return out;
		});
		s.onPrefix("cdn/handout/", r -> {
			JSONObject c = st.find("chapters", "icid", r.subPath.replace(".pdf", ""));
			if (c == null)
				return new Raw(404, "text/plain", new byte[0]);
			return new Raw(200, "application/pdf", handout(c));
		});

		// ---- real/mock papers, free combo papers, purchased papers
		s.on("", "testPaper", r -> {
			User u = r.user();
			JSONArray papers = ApiServer.filter(st.list("papers"), "subject_id", u.subjectId), out = new JSONArray();
			for (int i = 0; i < papers.length(); i++) {
				JSONObject p = papers.getJSONObject(i);
				JSONObject last = lastRecord(u, p.getInt("paper_id"));
				int[] stats = paperStats(st, p.getInt("paper_id"));
				out.put(new JSONObject().put("paper_id", p.getInt("paper_id")).put("title", p.optString("title"))
						.put("pdid", last == null ? 0 : last.getInt("pdid")).put("answer_time", p.optInt("minutes"))
						.put("source", p.optString("type"))
						.put("student_score", last == null ? 0 : last.optInt("score")).put("score", p.optString("score"))
						.put("passscore", p.optString("pass")).put("average", String.valueOf(stats[1])).put("highest_score", stats[0])
						.put("num", p.getJSONArray("question_ids").length())
						.put("isexam", last == null ? 999 : last.getInt("status")));
			}
			return out;
		});

		s.on("", "createPaper", r -> {
			User u = r.user();
			int etype = r.intParam("etype", 2);
			JSONArray ids;
			String title;
			int paperId = 0, runtime;
			if (etype == 20) {
				int num = r.intParam("num", 0);
				if (num < 1 || num > 60)
					throw new ApiError(ApiServer.ERROR, "题目数量须在1-60之间");
				String icids = r.param("icids");
				if (icids.isEmpty()) { // all points: the module's chapters, as getFirstCate lists them
					JSONArray tops = ApiServer.filter(st.list("chapters"), "module", r.require("top_icid"), "parent", 0);
					for (int k = 0; k < tops.length(); k++)
						icids += (k == 0 ? "" : ",") + tops.getJSONObject(k).getInt("icid");
				}
				String[] from = icids.isEmpty() ? new String[0] : icids.split(",");
				JSONArray[] pools = new JSONArray[from.length];
				for (int k = 0; k < from.length; k++)
					pools[k] = TikuActs.questionsOf(st, Integer.parseInt(from[k].trim()));
				// one question of each chosen point in turn, until the count is reached
				ids = new JSONArray();
				for (int i = 0, added = 1; ids.length() < num && added > 0; i++) {
					added = 0;
					for (int k = 0; k < pools.length && ids.length() < num; k++)
						if (i < pools[k].length()) {
							added++;
							int id = pools[k].getJSONObject(i).getInt("question_id");
							if (!TikuActs.contains(ids, id))
								ids.put(id);
						}
				}
				if (ids.length() == 0)
					throw new ApiError(ApiServer.ERROR, "所选知识点下没有题目");
				title = r.param("title_test");
				runtime = r.intParam("takes_test", 30) * 60;
			} else {
				JSONObject p = st.find("papers", "paper_id", r.require("paper_id"));
				if (p == null)
					throw new ApiError(ApiServer.ERROR, "试卷不存在");
				if (p.optDouble("price", 0) > 0 && !u.bought.contains("paper:" + p.getInt("paper_id")))
					throw new ApiError(ApiServer.ERROR, "试卷未购买");
				paperId = p.getInt("paper_id");
				ids = new JSONArray(p.getJSONArray("question_ids").toString());
				title = p.optString("title");
				runtime = p.optInt("minutes") * 60;
			}
			JSONObject rec = TikuActs.newRecord(st, u, etype, title, paperId, ids).put("runtime", runtime);
			return paper(st, u, rec, false);
		});

		s.on("", "exportPaper", r -> paper(st, r.user(), TikuActs.record(r.user(), r.intParam("pdid", 0)), true));

		s.on("", "repeatExam", r -> {
			User u = r.user();
			JSONObject old = TikuActs.record(u, r.intParam("pdid", 0));
			JSONObject rec = TikuActs.newRecord(st, u, old.getInt("type"), old.optString("title"), old.optInt("paper_id"),
					new JSONArray(old.getJSONArray("question_ids").toString())).put("runtime", old.optInt("runtime"))
					.put("icid", old.optInt("icid"));
			return paper(st, u, rec, false);
		});

		s.on("", "getHistoryPaperList", r -> {
			User u = r.user();
			JSONArray recs = TikuActs.list(u, "tiku_records"), mine = new JSONArray(), out = new JSONArray();
			for (int i = recs.length() - 1; i >= 0; i--)
				if (recs.getJSONObject(i).getInt("type") == r.intParam("etype", 20))
					mine.put(recs.getJSONObject(i));
			int page = r.intParam("page_num", 1);
			for (int i = (page - 1) * PAGE; i < mine.length() && i < page * PAGE; i++) {
				JSONObject rec = mine.getJSONObject(i);
				out.put(new JSONObject().put("pdid", rec.getInt("pdid")).put("status", rec.getInt("status"))
						.put("title", rec.optString("title")).put("project_id", u.projectId).put("subject_id", u.subjectId)
						.put("type", rec.getInt("type")));
			}
			return out;
		});

		// ---- the subject's chapter tree with the user's done, favourite and wrong counts
		s.on("", "itemCategoryList", r -> {
			User u = TikuActs.userOrGuest(r);
			JSONArray tops = ApiServer.filter(st.list("chapters"), "subject_id", r.require("subject_id"), "parent", 0);
			JSONArray out = new JSONArray();
			for (int i = 0; i < tops.length(); i++)
				out.put(categoryNode(st, u, tops.getJSONObject(i)));
			return out;
		});

		// ---- reading and simulation modules
		s.on("", "onlyItemList", r -> {
			JSONArray tops = ApiServer.filter(st.list("chapters"), "module", r.require("icid_module"), "parent", 0);
			JSONArray out = new JSONArray();
			for (int i = 0; i < tops.length(); i++)
				out.put(tree(st, tops.getJSONObject(i), 1));
			return out;
		});

		s.on("", "getItemIdsAndTitleByIcid", r -> {
			JSONArray qs = TikuActs.questionsOf(st, r.intParam("icid", 0)), items = new JSONArray();
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = qs.getJSONObject(i);
				items.put(new JSONObject().put("title", String.valueOf(i + 1)).put("type", q.optInt("type"))
						.put("pid", 0).put("item_id", q.getInt("question_id")));
			}
			return new JSONObject().put("item", items);
		});

		// ---- VIP products
		s.on("", "getChargePaper", r -> {
			User u = r.user();
			JSONArray papers = ApiServer.filter(st.list("papers"), "subject_id", u.subjectId), out = new JSONArray();
			for (int i = 0; i < papers.length(); i++) {
				JSONObject p = papers.getJSONObject(i);
				if (p.optDouble("price", 0) <= 0)
					continue;
				out.put(new JSONObject().put("paper_id", p.getInt("paper_id")).put("title", p.optString("title"))
						.put("price", p.optString("price"))
						.put("orderstatus", u.bought.contains("paper:" + p.getInt("paper_id")) ? "4" : "0")
						.put("teacherName", p.optString("teacher")).put("mj_num", p.getJSONArray("question_ids").length()));
			}
			return out;
		});
	}

	/** PAPER of a record; with answers for exportPaper. */
	static JSONObject paper(State st, User u, JSONObject rec, boolean withAnswers) throws Exception {
		JSONArray ids = rec.getJSONArray("question_ids"), pdata = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject q = TikuActs.question(st, ids.getInt(i));
			pdata.put(TikuActs.item(st, u, q).put("ExamID", q.getInt("question_id")).put("yanswer", q.optString("answer"))
					.put("userAnswer", withAnswers ? rec.getJSONObject("answers").optString(ids.getString(i)) : "")
					.put("favorite", TikuActs.contains(TikuActs.list(u, "tiku_favorites"), q.getInt("question_id")) ? 2 : 1));
		}
		return new JSONObject().put("paper", new JSONObject().put("pdid", rec.getInt("pdid"))
				.put("paper_id", rec.optInt("paper_id")).put("type", String.valueOf(rec.getInt("type")))
				.put("itemcount", ids.length()).put("subject_id", u.subjectId).put("title", rec.optString("title"))
				.put("runtime", rec.optInt("runtime")).put("paper_data", new JSONArray().put(new JSONObject().put("pdata", pdata))));
	}

	/** getOneItemDetails / errorOrFavoriteList item. */
	static JSONObject detail(State st, User u, JSONObject q) throws Exception {
		JSONObject it = TikuActs.item(st, u, q);
		return it.put("yanswer", q.optString("answer")).put("isfavorite", it.getInt("is_favorite"));
	}

	/** A chapter of the wrong/favourite book with its count, null when nothing of the list is under it. */
	static JSONObject bookNode(State st, User u, JSONObject c, String list, int level) throws Exception {
		JSONArray qs = TikuActs.questionsOf(st, c.getInt("icid"));
		int n = 0;
		for (int i = 0; i < qs.length(); i++)
			n += TikuActs.contains(TikuActs.list(u, list), qs.getJSONObject(i).getInt("question_id")) ? 1 : 0;
		if (n == 0)
			return null;
		JSONArray kids = ApiServer.filter(st.list("chapters"), "parent", c.getInt("icid")), childs = new JSONArray();
		for (int i = 0; i < kids.length(); i++) {
			JSONObject k = bookNode(st, u, kids.getJSONObject(i), list, level + 1);
			if (k != null)
				childs.put(k);
		}
		return new JSONObject().put("id", c.getInt("icid")).put("icid", c.getInt("icid")).put("title", c.optString("title"))
				.put("level", level).put("pid", c.optInt("parent")).put("num", qs.length())
				.put("tiku_favorites".equals(list) ? "fanum" : "wrnum", n).put("childlist", childs);
	}

	/** itemCategoryList node: counts of the chapter's questions answered, favoured and wrong (strings, as parsed). */
	static JSONObject categoryNode(State st, User u, JSONObject c) throws Exception {
		int icid = c.getInt("icid");
		JSONArray qs = TikuActs.questionsOf(st, icid);
		int fav = 0, wrong = 0;
		for (int i = 0; u != null && i < qs.length(); i++) {
			int id = qs.getJSONObject(i).getInt("question_id");
			fav += TikuActs.contains(TikuActs.list(u, "tiku_favorites"), id) ? 1 : 0;
			wrong += TikuActs.contains(TikuActs.list(u, "tiku_wrong"), id) ? 1 : 0;
		}
		int done = TikuActs.doneCount(u, qs);
		JSONArray kids = ApiServer.filter(st.list("chapters"), "parent", icid), childs = new JSONArray();
		for (int i = 0; i < kids.length(); i++)
			childs.put(categoryNode(st, u, kids.getJSONObject(i)));
		return new JSONObject().put("icid", icid).put("title", c.optString("title")).put("num", qs.length())
				.put("exam_rate", c.optInt("exam_rate")).put("alread_do_rate", TikuActs.percent(done, qs.length()))
				.put("finum", String.valueOf(done)).put("fanum", String.valueOf(fav)).put("wrnum", String.valueOf(wrong))
				.put("childlist", childs);
	}

	static JSONObject tree(State st, JSONObject c, int level) throws Exception {
		JSONObject o = new JSONObject().put("title", c.optString("title")).put("icid", c.getInt("icid"));
		JSONArray kids = ApiServer.filter(st.list("chapters"), "parent", c.getInt("icid"));
		if (kids.length() > 0 && level < 3) {
			JSONArray childs = new JSONArray();
			for (int i = 0; i < kids.length(); i++)
				childs.put(tree(st, kids.getJSONObject(i), level + 1));
			o.put("childlist", childs);
		}
		return o;
	}

	/** The user's latest record of a paper, or null. */
	static JSONObject lastRecord(User u, int paperId) throws Exception {
		JSONArray recs = TikuActs.list(u, "tiku_records");
		for (int i = recs.length() - 1; i >= 0; i--)
			if (recs.getJSONObject(i).optInt("paper_id") == paperId)
				return recs.getJSONObject(i);
		return null;
	}

	/** {highest, average} score of all users' finished records of a paper. */
	static int[] paperStats(State st, int paperId) throws Exception {
		int max = 0, sum = 0, n = 0;
		for (User o : st.users.values()) {
			JSONArray recs = TikuActs.list(o, "tiku_records");
			for (int i = 0; i < recs.length(); i++) {
				JSONObject rec = recs.getJSONObject(i);
				if (rec.optInt("paper_id") == paperId && rec.optInt("status") == 1) {
					max = Math.max(max, rec.optInt("score"));
					sum += rec.optInt("score");
					n++;
				}
			}
		}
		return new int[] { max, n == 0 ? 0 : sum / n };
	}

	/** A one-page PDF of the chapter's handout (its title as text). */
	static byte[] handout(JSONObject c) throws Exception {
		String text = "Handout " + c.getInt("icid");
		String[] obj = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				null, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		String stream = "BT /F1 18 Tf 20 100 Td (" + text + ") Tj ET";
		obj[3] = "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream";
		StringBuilder b = new StringBuilder("%PDF-1.4\n");
		int[] offs = new int[obj.length];
		for (int i = 0; i < obj.length; i++) {
			offs[i] = b.length();
			b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offs)
			b.append(String.format("%010d 00000 n \n", off));
		b.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
