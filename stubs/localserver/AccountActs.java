/*
 * Registers the Members acts on the given ApiServer, all reading and changing its shared State:
 * login and otherLogin open a session through signedIn, and sendMessage stores a six-digit code
 * under a fresh sessionId. register, forgetPassword and modifyPhone must first pass checkCode with
 * that id as app_session_id. Failures are thrown as ApiError, which the server answers with its
 * ERROR code.
 */
package localserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import localserver.ApiServer.Reply;
import localserver.State.User;

/**
 * Acts of the account pages (Members): login, other-platform login, SMS codes (recorded here and
 * printed to the log instead of sent), register, password recovery and change, phone binding,
 * profile fields and avatar upload.
 */
public class AccountActs {

	/** SendMessageRequest tags of the app: 1 register, 2 password recovery, 3 phone change */
	static final int TAG_REGISTER = 1, TAG_FORGOT = 2, TAG_MODIFY_PHONE = 3;
	/** how long a code stays valid */
	static final long CODE_MILLIS = 10 * 60 * 1000;

	/** A code sent: its phone, tag, digits and end of validity. */
	public static class SmsCode {
		public String phone, code;
		public int tag;
		public long expiresAt;
	}

	/** SMS codes of the servers in this JVM by the sessionId answered to sendMessage (app_session_id later) */
	public static final Map<String, SmsCode> codes = new HashMap<>();

	public static void install(final ApiServer s) {
		final State st = s.state;
		final Random random = new Random();

		s.on("Members", "login", r -> {
			String account = r.require("account");
			String password = r.require("password");
			User u = st.findUserByPhone(account);
			for (User o : st.users.values())
				if (u == null && account.equals(o.props.optString("username")))
					u = o;
			if (u == null)
				throw new ApiError(ApiServer.ERROR, "账号不存在");
			if (!u.password.equals(password))
				throw new ApiError(ApiServer.ERROR, "密码错误");
			return signedIn(st, u, "登录成功");
		});

		s.on("Members", "otherLogin", r -> {
			String key = "open_" + r.require("platfrom") + "_" + r.require("open_id");
			User u = null;
			for (User o : st.users.values())
				if (o.props.optBoolean(key))
					u = o;
			if (u == null) {
				u = st.createUser("", "", r.param("other_nickname"));
				u.img = r.param("other_img");
				u.props.put(key, true);
			}
			return signedIn(st, u, "登录成功");
		});

		s.on("Members", "sendMessage", r -> {
			String phone = r.require("phone");
			int tag = r.intParam("tag", 0);
			if (!phone.matches("1[0-9]{10}"))
				throw new ApiError(ApiServer.ERROR, "手机号格式不正确");
			User owner = st.findUserByPhone(phone);
			if ((tag == TAG_REGISTER || tag == TAG_MODIFY_PHONE) && owner != null)
				throw new ApiError(ApiServer.ERROR, "该手机号已注册");
			if (tag == TAG_FORGOT && owner == null)
				throw new ApiError(ApiServer.ERROR, "该手机号未注册");
			if (tag == TAG_MODIFY_PHONE)
				r.user();
			SmsCode c = new SmsCode();
			c.phone = phone;
			c.tag = tag;
			c.code = String.format("%06d", random.nextInt(1000000));
			c.expiresAt = st.now() + CODE_MILLIS;
			String sid = UUID.randomUUID().toString().replace("-", "");
			codes.put(sid, c);
			System.out.println("[sms] " + phone + " code " + c.code + " (tag " + tag + ")");
			return new Reply(ApiServer.OK, "验证码已发送", new JSONObject().put("sessionId", sid));
		});

		s.on("Members", "register", r -> {
			String phone = r.require("phone");
			String username = r.require("username");
			String password = r.require("password");
			checkCode(st, r, TAG_REGISTER, phone);
			if (st.findUserByPhone(phone) != null)
				throw new ApiError(ApiServer.ERROR, "该手机号已注册");
			for (User o : st.users.values())
				if (username.equals(o.props.optString("username")))
					throw new ApiError(ApiServer.ERROR, "用户名已被使用");
			User u = st.createUser(phone, password, username);
			u.props.put("username", username);
			// The code is dropped only after every check has passed, so a register that fails
			// later, for example on a taken username, leaves it usable until it expires.
			codes.remove(r.param("app_session_id"));
			String sid = st.login(u);
			JSONObject info = u.toJson(sid);
			String gift = st.seed.optString("register_gift");
			if (!gift.isEmpty())
				info.put("registeredGift", 1).put("giftUrl", s.abs(gift));
			return new Reply(ApiServer.OK, "注册成功", new JSONObject().put("userInfo", info));
		});

		s.on("Members", "forgetPassword", r -> {
			String phone = r.require("phone");
			String password = r.require("new_password");
			checkCode(st, r, TAG_FORGOT, phone);
			User u = st.findUserByPhone(phone);
			if (u == null)
				throw new ApiError(ApiServer.ERROR, "该手机号未注册");
			u.password = password;
			codes.remove(r.param("app_session_id"));
			return new Reply(ApiServer.OK, "密码已重置，请重新登录", null);
		});

		s.on("Members", "modifyPassword", r -> {
			User u = r.user();
			String old = r.require("old_password");
			String password = r.require("new_password");
			if (!u.password.equals(old))
				throw new ApiError(ApiServer.ERROR, "原密码错误");
			u.password = password;
			return new Reply(ApiServer.OK, "密码修改成功", null);
		});

		s.on("Members", "modifyPhone", r -> {
			User u = r.user();
			String phone = r.require("new_phone");
			checkCode(st, r, TAG_MODIFY_PHONE, phone);
			User owner = st.findUserByPhone(phone);
			if (owner != null && owner != u)
				throw new ApiError(ApiServer.ERROR, "该手机号已注册");
			u.phone = phone;
			codes.remove(r.param("app_session_id"));
			return new Reply(ApiServer.OK, "手机号已绑定", null);
		});

		// city (SaveCityRequest), nickname (SaveNicknameRequest), or city with study info
		// (SaveStudyInfoRequest)
		s.on("Members", "saveUserInfo", r -> {
			User u = r.user();
			StartActs.project(st, r);
			boolean any = false;
			for (String k : new String[] { "city", "nickname", "workstatus", "time_type" }) {
				if (r.params.containsKey(k))
					any = true;
				if (r.params.containsKey(k) && r.param(k).trim().isEmpty())
					throw new ApiError(ApiServer.ERROR, "请填写" + k);
			}
			if (!any)
				throw new ApiError(ApiServer.ERROR, "没有要保存的资料");
			if (r.params.containsKey("city"))
				u.city = r.require("city");
			if (r.params.containsKey("nickname"))
				u.nickname = r.require("nickname");
			if (r.params.containsKey("workstatus"))
				u.props.put("workstatus", r.intParam("workstatus", 0));
			if (r.params.containsKey("time_type"))
				u.props.put("time_type", r.intParam("time_type", 0));
			return new Reply(ApiServer.OK, "保存成功", null);
		});

		s.on("Members", "uploadAvatar", r -> {
			User u = r.user();
			if (!String.valueOf(u.uid).equals(r.param("uid")))
				throw new ApiError(ApiServer.ERROR, "用户不匹配");
			byte[] img = r.files.get("avatr_name");
			if (img == null || img.length == 0)
				throw new ApiError(ApiServer.ERROR, "请选择头像");
			String path = "avatar/" + u.uid + "_" + st.nextId() + ".jpg";
			st.files.put(path, img);
			u.img = s.abs("cdn/" + path);
			return new Reply(ApiServer.OK, "头像已更新", new JSONObject().put("img", u.img));
		});
	}

	/** Opens a session and answers the userInfo of login and otherLogin. */
	static Reply signedIn(State st, User u, String ret) throws Exception {
		return new Reply(ApiServer.OK, ret, new JSONObject().put("userInfo", u.toJson(st.login(u))));
	}

	/** The code and app_session_id must match a live code of this tag sent to this phone. */
	static void checkCode(State st, Request r, int tag, String phone) throws ApiError {
		String code = r.require("code");
		SmsCode c = codes.get(r.require("app_session_id"));
		if (c == null || c.tag != tag || !c.phone.equals(phone) || !c.code.equals(code))
			throw new ApiError(ApiServer.ERROR, "验证码错误");
		if (c.expiresAt < st.now())
			throw new ApiError(ApiServer.ERROR, "验证码已过期");
	}
}
