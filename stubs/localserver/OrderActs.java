/*
 * Registers the Pay handlers on the ApiServer. createOrder appends an unpaid order to the user's
 * props, and getAlipayKey returns the merchant account AES-encrypted with the request's sign. The
 * notification handler marks the order paid and records the purchase in User.bought.
 * accessCompleteOrder pages the user's orders, newest first.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import localserver.ApiServer.Raw;
import localserver.State.User;

/**
 * Acts of orders and payment (Pay): createOrder, getAlipayKey, the Alipay payment notification
 * (Pay/alipayNotifyUrl) and accessCompleteOrder (the user's paper and course orders).
 * <p>
 * Orders live per user in {@code User.props} "orders": [{order_id, kind ("paper"|"course"),
 * product_id, title, price, paid, created, bill {...}}]. An order becomes paid only through the
 * provider's notification, which also adds "paper:ID" / "course:ID" to {@code User.bought}.
 */
public class OrderActs {

	/** the merchant's Alipay account, handed to the app by getAlipayKey */
	public static final String PARTNER = "2088000000000001";
	public static final String SELLER = "pay@edu-app.example";
	private static final int PAGE_SIZE = 10;
	/** the merchant's RSA key (PKCS#8, base64), made once per JVM */
	private static String rsaPrivate;

	public static void install(final ApiServer s) {
		final State st = s.state;

		s.on("Pay", "createOrder", r -> {
			User u = r.user();
			String name = r.require("user_name");
			String phone = r.require("user_phone");
			JSONObject product;
			String kind;
			int id;
			if ("1".equals(r.param("ret"))) {
				kind = "course";
				id = r.intParam("live_id", 0);
				product = course(st, id);
			} else {
				kind = "paper";
				id = r.intParam("paper_id", 0);
				product = st.find("papers", "paper_id", id);
			}
			if (product == null)
				throw new ApiError(ApiServer.ERROR, "商品不存在");
			double price = product.optDouble("price", 0);
			if (price <= 0)
				throw new ApiError(ApiServer.ERROR, "免费商品无需购买");
			if (u.bought.contains(kind + ":" + id))
				throw new ApiError(ApiServer.ERROR, "您已购买过该商品");
			JSONObject bill = new JSONObject();
			for (String k : new String[] { "bill_title", "bill_name", "bill_code", "bill_phone", "bill_remark", "bill_address" })
				if (r.params.containsKey(k))
					bill.put(k, r.param(k));
			JSONObject o = new JSONObject();
			o.put("order_id", "OD" + st.nextId());
			o.put("kind", kind);
			o.put("product_id", id);
			o.put("title", product.optString("title"));
			o.put("price", price);
			o.put("paid", false);
			o.put("created", st.now() / 1000);
			o.put("user_name", name);
			o.put("user_phone", phone);
			o.put("bill", bill);
			orders(u).put(o);
			return new JSONObject().put("order_id", o.getString("order_id"));
		});

		s.on("Pay", "getAlipayKey", r -> {
			User u = r.user();
			JSONObject o = order(u, r.require("order_id"));
			if (o == null)
				throw new ApiError(ApiServer.ERROR, "订单不存在");
			if (o.optBoolean("paid"))
				throw new ApiError(ApiServer.ERROR, "订单已支付");
			JSONObject account = new JSONObject().put("partner", PARTNER).put("seller", SELLER)
					.put("rsa_private", rsaPrivate());
			String sign = State.sign(r.param("session_id"), r.act, r.param("student_id"));
			return new JSONObject().put("info", aesEncrypt(account.toString(), sign));
		});

		// The provider's asynchronous notification, posted to the notify_url of the order string.
		s.on("Pay/alipayNotifyUrl", "alipayNotifyUrl", r -> {
			// A real Alipay notification carries an RSA sign and no app session. This stub instead
			// finds the order through the student_id/session_id of the request and checks no sign.
			User u = r.user();
			JSONObject o = order(u, r.require("out_trade_no"));
			if (o == null)
				throw new ApiError(ApiServer.ERROR, "订单不存在");
			if (!SELLER.equals(r.param("seller_id")))
				throw new ApiError(ApiServer.ERROR, "收款账号不符");
			double fee;
			try {
				fee = Double.parseDouble(r.require("total_fee"));
			} catch (NumberFormatException e) {
				throw new ApiError(ApiServer.ERROR, "bad total_fee");
			}
			if (Math.abs(fee - o.optDouble("price")) > 0.001)
				throw new ApiError(ApiServer.ERROR, "金额不符");
			String status = r.param("trade_status");
			if ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status)) {
				o.put("paid", true);
				o.put("trade_no", r.param("trade_no"));
				u.bought.add(o.optString("kind") + ":" + o.optInt("product_id"));
			}
			return new Raw(200, "text/plain", "success".getBytes(StandardCharsets.UTF_8));
		});

		s.on("Pay", "accessCompleteOrder", r -> {
			User u = r.user();
			String type = r.require("type");
			int page = Math.max(1, r.intParam("page_num", 1));
			boolean backlive = "1".equals(r.param("backlive"));
			JSONArray all = orders(u);
			JSONArray list = new JSONArray();
			// newest first
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject o = all.getJSONObject(i);
				if ("paper".equals(type) && "paper".equals(o.optString("kind")))
					list.put(paperOrder(u, o));
				else if ("course".equals(type) && "course".equals(o.optString("kind"))) {
					JSONObject live = courseOrder(s, o);
					if (!backlive || live.optInt("nowStatus") == 4)
						list.put(live);
				}
			}
			JSONArray pageItems = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < list.length() && i < page * PAGE_SIZE; i++)
				pageItems.put(list.get(i));
			if (pageItems.length() == 0)
				throw new ApiError(ApiServer.ERROR, page == 1 ? "暂无订单" : "没有更多了");
			return new JSONObject().put("listComplete", pageItems);
		});
	}

	/** The user's orders, created empty. */
	static JSONArray orders(User u) throws Exception {
		JSONArray a = u.props.optJSONArray("orders");
		if (a == null)
			u.props.put("orders", a = new JSONArray());
		return a;
	}

	static JSONObject order(User u, String orderId) throws Exception {
		JSONArray a = orders(u);
		for (int i = 0; i < a.length(); i++)
			if (orderId.equals(a.getJSONObject(i).optString("order_id")))
				return a.getJSONObject(i);
		return null;
	}

	/** A live course of the seed by its id. */
	static JSONObject course(State st, int id) {
		return st.find("courses", "course_id", id);
	}

	/** A paper order; its paper (with the user's progress) is listed once paid. */
	private static JSONObject paperOrder(User u, JSONObject o) throws Exception {
		boolean paid = o.optBoolean("paid");
		JSONArray papers = new JSONArray();
		if (paid) {
			int paperId = o.optInt("product_id");
			// 1 done, 0 in progress, 2 not started: from the user's latest record of the paper
			int status = 2, pdid = 0;
			JSONArray records = u.props.optJSONArray("tiku_records");
			for (int i = 0; records != null && i < records.length(); i++) {
				JSONObject rec = records.getJSONObject(i);
				if (rec.optInt("paper_id") == paperId) {
					status = rec.optInt("status");
					pdid = rec.optInt("pdid");
				}
			}
			papers.put(new JSONObject().put("paper_id", paperId).put("title", o.optString("title"))
					.put("status", status).put("pdid", pdid).put("type", 2));
		}
		return new JSONObject().put("paper_title", o.optString("title") + (paid ? "" : "（待支付）"))
				.put("courseId", o.optInt("product_id")).put("orderId", o.optString("order_id"))
				.put("payPrice", o.optDouble("price")).put("paper_mj", papers);
	}

	/** A course order in the live list's form. */
	private static JSONObject courseOrder(ApiServer s, JSONObject o) throws Exception {
		boolean paid = o.optBoolean("paid");
		JSONObject c = course(s.state, o.optInt("product_id"));
		JSONObject live = new JSONObject();
		live.put("liveId", o.optInt("product_id"));
		live.put("title", o.optString("title") + (paid ? "" : "（待支付）"));
		live.put("price", o.optDouble("price"));
		live.put("isNeedPay", 1);
		live.put("isBuy", paid ? 1 : 0);
		if (c != null) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long start = f.parse(c.optString("start")).getTime() / 1000;
			long end = f.parse(c.optString("end")).getTime() / 1000;
			long now = s.state.now() / 1000;
			live.put("teacherName", c.optString("teacher")).put("imgUrl", s.abs(c.optString("pic")));
			live.put("startTime", start).put("endTime", end);
			// 7 not started, 3 playing, 4 replay, 5 ended without one (as the live list)
			live.put("nowStatus", now < start ? 7 : now <= end ? 3 : c.optString("replay").isEmpty() ? 5 : 4);
		}
		return live;
	}

	/** AES/CBC/NoPadding with key sign[0,16) and iv sign[16,32), the text padded with spaces; base64. */
	static String aesEncrypt(String text, String sign) throws Exception {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		byte[] padded = new byte[(b.length + 15) / 16 * 16];
		java.util.Arrays.fill(padded, (byte) ' ');
		System.arraycopy(b, 0, padded, 0, b.length);
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sign.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec(sign.substring(16, 32).getBytes(StandardCharsets.US_ASCII)));
		return Base64.getEncoder().encodeToString(c.doFinal(padded));
	}

	private static synchronized String rsaPrivate() throws Exception {
		if (rsaPrivate == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsaPrivate = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		}
		return rsaPrivate;
	}
}
