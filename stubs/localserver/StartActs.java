package localserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import localserver.ApiServer.Raw;
import localserver.ApiServer.Reply;
import localserver.State.User;

/**
 * Acts of the start and home screens: version check, open-screen ad and popup, app list, WeChat
 * code, home dashboard, subject list, daily sign-in; plus the statistics heartbeat (env), files and
 * pictures (cdn/) and plain web pages (page/).
 */
public class StartActs {

	public static void install(final ApiServer s) {
		final State st = s.state;
		// the package the version check points at (seed version.vpath "cdn/app.apk")
		st.files.put("app.apk", apk(st.seed.optJSONObject("version").optString("vtitle")));

		s.on("Version/index", "getVersion", r -> {
			JSONObject v = st.seed.getJSONObject("version");
			int latest = v.optInt("appVersion");
			// vtype: 0 no newer version, 1 optional, 2 forced
			int vtype = latest > r.intParam("appVersion", 0) ? (v.optInt("force") == 1 ? 2 : 1) : 0;
			return new JSONObject().put("listReturn", new JSONObject().put("vtype", vtype)
					.put("vtitle", v.optString("vtitle")).put("vinfo", v.optString("vinfo"))
					.put("vpath", s.abs(v.optString("vpath"))).put("appVersion", latest));
		});

		// OpenImg: the splash ad; openImg (type 10): the home popup
		ApiServer.Handler ad = r -> {
			JSONArray ads = ApiServer.filter(st.list("ads"), "project_id", r.require("project_id"), "act", r.act);
			if (r.params.containsKey("type"))
				ads = ApiServer.filter(ads, "type", r.param("type"));
			if (ads.length() == 0)
				throw new ApiError(ApiServer.ERROR, "暂无图片");
			JSONObject a = ads.getJSONObject(ads.length() - 1);
			return new JSONObject().put("id", a.optInt("id")).put("isurl", a.optInt("isurl"))
					.put("url", s.abs(a.optString("url"))).put("pic_url", s.abs(a.optString("pic")))
					.put("title", a.optString("title"));
		};
		s.on("Other", "OpenImg", ad);
		s.on("Other", "openImg", ad);

		s.on("Other", "getAppList", r -> new JSONObject().put("app-list", s.abs(project(st, r).optString("app_list"))));

		s.on("Other", "getWeixinCode", r -> {
			JSONObject w = project(st, r).getJSONObject("weixin_code");
			return new JSONObject().put("weixin-code",
					new JSONObject().put("url", s.abs(w.optString("pic"))).put("title", w.optString("title")));
		});

		s.on("Project", "getSubjectList", r -> {
			project(st, r);
			JSONArray out = new JSONArray();
			JSONArray subs = ApiServer.filter(st.list("subjects"), "project_id", r.param("project_id"));
			for (int i = 0; i < subs.length(); i++) {
				JSONObject o = subs.getJSONObject(i);
				out.put(new JSONObject().put("subject_id", o.optInt("subject_id"))
						.put("subject_name", o.optString("subject_name")).put("can_use", o.optString("can_use")));
			}
			return out;
		});

		s.on("StartPage", "home", r -> home(s, r));

		s.on("Sign", "signIn", r -> {
			User u = r.user();
			project(st, r);
			String today = st.today();
			if (u.signDays.contains(today))
				throw new ApiError(ApiServer.ERROR, "今天已经签到过了", new JSONObject().put("sign", u.signDays.size()));
			u.signDays.add(today);
			// every sign-in earns the seed's sign-in coupon
			JSONObject c = new JSONObject(st.seed.getJSONObject("sign_coupon").toString());
			c.put("id", String.valueOf(st.nextId()));
			u.coupons.put(c);
			return new Reply(ApiServer.OK, "签到成功",
					new JSONObject().put("sign", u.signDays.size()).put("coupons", c));
		});

		// statistics heartbeat: the body is JSON
		s.onPrefix("env", r -> {
			JSONObject beat = new JSONObject(r.bodyText());
			st.stats.add(beat);
			return new JSONObject().put("count", st.stats.size());
		});

		// files: uploads and downloads kept in State.files; any other *.png is placeholder art
		s.onPrefix("cdn/", r -> {
			byte[] f = st.files.get(r.subPath);
			if (f != null)
				return new Raw(200, r.subPath.endsWith(".png") ? "image/png" : "application/octet-stream", f);
			// A missing .png or .jpg still gets a generated one-colour PNG with status 200 in this
			// stub, and .jpg names are sent as image/png too, unlike an ordinary file host, which
			// answers 404 for a file it does not hold.
			if (r.subPath.endsWith(".png") || r.subPath.endsWith(".jpg"))
				return new Raw(200, "image/png", State.placeholderPng(r.subPath, 64, 64));
			return new Raw(404, "text/plain", new byte[0]);
		});

		// plain web pages from seed "pages"
		s.onPrefix("page/", r -> {
			JSONObject p = st.seed.getJSONObject("pages").optJSONObject(r.subPath);
			if (p == null)
				return new Raw(404, "text/html; charset=utf-8", new byte[0]);
			return Raw.html("<html><head><meta charset=\"utf-8\"><title>" + p.optString("title") + "</title></head><body><h3>"
					+ p.optString("title") + "</h3><p>" + p.optString("body") + "</p></body></html>");
		});
	}

	/** A small stand-in package: a zip holding the version name. */
	static byte[] apk(String version) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			// This stub's package is a zip with a single assets/version entry and no manifest, so
			// Android cannot install it, unlike an app package served by a real update check.
			z.putNextEntry(new ZipEntry("assets/version"));
			z.write(version.getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return bo.toByteArray();
	}

	/** The project of the request's project_id, or 102. */
	static JSONObject project(State st, Request r) throws Exception {
		JSONObject p = st.find("projects", "project_id", r.require("project_id"));
		if (p == null)
			throw new ApiError(ApiServer.ERROR, "项目不存在: " + r.param("project_id"));
		return p;
	}

	/** The home dashboard from the subject's seed data and the user's progress (zeros for a guest). */
	static JSONObject home(ApiServer s, Request r) throws Exception {
		State st = s.state;
		JSONObject proj = project(st, r);
		JSONObject sub = st.find("subjects", "subject_id", r.require("subject_id"));
		if (sub == null || !sub.optString("project_id").equals(r.param("project_id")))
			throw new ApiError(ApiServer.ERROR, "科目不存在: " + r.param("subject_id"));
		User u = r.userOrNull();
		if (u == null && !r.param("session_id").isEmpty())
			throw new ApiError(ApiServer.SESSION_EXPIRED, "登录已失效，请重新登录");

		int done = 0, right = 0;
		JSONArray qs = ApiServer.filter(st.list("questions"), "subject_id", sub.optInt("subject_id"));
		for (int i = 0; u != null && i < qs.length(); i++) {
			Boolean ok = u.answers.get(qs.getJSONObject(i).optInt("question_id"));
			if (ok != null) {
				done++;
				if (ok)
					right++;
			}
		}
		int unread = 0;
		JSONArray msgs = ApiServer.filter(st.list("messages"), "project_id", proj.optString("project_id"));
		for (int i = 0; i < msgs.length(); i++)
			if (u == null || !u.readMessages.contains(msgs.getJSONObject(i).optInt("sys_id")))
				unread++;
		long exam = IndexActs.examDate(u, sub);

		JSONObject d = new JSONObject();
		d.put("countdown_data", exam);
		d.put("app_status", proj.optString("app_status"));
		d.put("item_num", done);
		d.put("accuracy", done == 0 ? 0 : right * 100 / done);
		d.put("is_sign", u != null && u.signDays.contains(st.today()) ? 1 : 0);
		d.put("sign_num", u == null ? 0 : u.signDays.size());
		d.put("yhq_num", u == null ? 0 : u.coupons.length());
		d.put("system_message_num", unread);
		d.put("bdpic", s.abs(sub.optString("cover")));
		d.put("push_live_set", u == null ? 2 : u.pushLiveSet);
		d.put("service_qq", proj.optString("service_qq"));
		d.put("module", sub.optJSONArray("modules"));
		JSONObject other = new JSONObject();
		for (String k : new String[] { "reading", "mock" }) {
			JSONObject m = sub.optJSONObject(k);
			if (m != null)
				other.put(k, new JSONObject(m.toString()).put("is_buy",
						u != null && u.bought.contains("module:" + m.optInt("icid_module")) ? 1 : 0));
		}
		other.put("go_vip", new JSONObject().put("buy_url", s.abs(proj.optString("vip_url"))));
		d.put("other_module", other);
		return d;
	}
}
