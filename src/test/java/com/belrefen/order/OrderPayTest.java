/*
 * Robolectric tests of OrderActivity: confirming an order for a paper or a live course, the
 * payment result, the provider notification that marks the order paid, and the My orders page that
 * reopens what was bought. The confirm page takes the item from singletons set beforehand, either
 * ExamState's report paper or LiveManager's current live; the paper test clears the live so the
 * paper is used. The PayTask class in use exposes the last order string and a payNext switch, and
 * notifyPaid posts to that order's notify_url. Orders are checked on the logged-in user's props on
 * the server.
 */
package com.belrefen.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.PaperItem;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.OrderActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.TikuActivity;
import com.ixberix.tiku.cfa.ZhiboActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localserver.State;
import localserver.TestServer;

/**
 * Orders as the app opens them: the confirm page (OrderActivity 1) for a paper or a live course,
 * paid through the Alipay stand-in, and My orders (OrderActivity 3).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
	static {
		TestServer.start();
	}

	private State.User user;
	private Activity from;

	@Before
	public void setUp() {
		user = TestServer.login("13800000012", "pw1234", "买家");
		from = Robolectric.setupActivity(Activity.class);
	}

	private OrderActivity open(short key) {
		OrderActivity.start(from, key);
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(OrderActivity.class, i).setup().get();
	}

	private static void settle() throws Exception {
		// Forty steps of 100 ms looper time and 25 ms sleep: four seconds of looper time, about
		// one second of real time.
		for (int t = 0; t < 40; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	/** Fills the buyer and confirms, as the user does. */
	private static void confirm(OrderActivity a) throws Exception {
		((EditText) a.findViewById(R.id.nameEditText)).setText("买家");
		// The click sends the order request and starts payment; settle waits for both.
		a.findViewById(R.id.confrimOrderBtn).performClick();
		settle();
	}

	private JSONArray orders() {
		// Null until the server has stored an order for this user.
		return user.props.optJSONArray("orders");
	}

	/** Posts the provider's notification of the last order string to its notify_url. */
	private static int notifyPaid(double fee) throws Exception {
		String info = PayTask.lastOrderInfo;
		// All three fields come from the order string the app handed to PayTask; field fails the
		// test if one is missing.
		String url = field(info, "notify_url"), no = field(info, "out_trade_no"), seller = field(info, "seller_id");
		String body = "trade_status=TRADE_SUCCESS&out_trade_no=" + no + "&seller_id=" + URLEncoder.encode(seller, "UTF-8")
				+ "&total_fee=" + fee + "&trade_no=2024" + no;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes("UTF-8"));
		}
		// Sends the request and reads the reply; getInputStream throws on a 4xx or 5xx status.
		c.getInputStream().close();
		return c.getResponseCode();
	}

	private static String field(String info, String name) {
		// Captures the quoted value of name="..." in the order string.
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(info);
		assertTrue(name, m.find());
		return m.group(1);
	}

	@Test
	public void paperOrderUnpaidThenPaidAndOpensFromMyOrders() throws Exception {
		// With no current live, the confirm page takes the report's paper.
		LiveManager.getInstance().currentLive = null;
		PaperItem paper = new PaperItem();
		paper.paperId = 2;
		paper.title = "Level-1 模拟卷一";
		paper.price = 99;
		ExamState.getReport().paperItem = paper;

		// the stand-in answers unpaid: the page says so, the server holds an unpaid order
		OrderActivity a = open(OrderActivity.PAGE_CONFIRM_ORDER);
		assertEquals("99.0", ((TextView) a.findViewById(R.id.priceText)).getText().toString());
		confirm(a);
		assertEquals(a.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The failed payment still left one unpaid order on the server.
		assertEquals(1, orders().length());
		assertFalse(orders().getJSONObject(0).getBoolean("paid"));

		// set to pay: the app's success path, then the provider's notification makes it paid
		PayTask.payNext();
		confirm(a);
		assertEquals(a.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertTrue(ExamState.getMain().marked);
		// The app's success path alone does not mark the order paid.
		assertFalse(orders().getJSONObject(1).getBoolean("paid"));
		// Fee 99 matches the paper's price.
		assertEquals(200, notifyPaid(99));
		assertTrue(orders().getJSONObject(1).getBoolean("paid"));
		// Once paid, the server records the paper as bought.
		assertTrue(user.bought.contains("paper:2"));

		// My orders: the paid order (newest) lists its paper, the unpaid one says so
		OrderActivity my = open(OrderActivity.PAGE_MY_ORDERS);
		settle();
		ExpandableListView list = (ExpandableListView) my.findViewById(R.id.od_pager_layout)
				.findViewById(R.id.gen_empty_data_container);
		// Two groups, newest first: the paid order has its paper as one child, and the unpaid one
		// has none.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
		View unpaid = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertTrue(((TextView) unpaid.findViewById(R.id.od_parent_title)).getText().toString().endsWith("（待支付）"));
		// the paper opens from its row
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		row.findViewById(R.id.od_start_img).performClick();
		settle();
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(TikuActivity.class.getName(), next.getComponent().getClassName());
		// The paper opens in TikuActivity with the KEY extra set to 103.
		assertEquals(103, next.getShortExtra("KEY", (short) 0));
	}

	@Test
	public void liveOrderListedAndOpensCourse() throws Exception {
		// With a current live set, the confirm page orders that course.
		LiveItem live = new LiveItem(new JSONObject().put("liveId", 2).put("title", "道德准则串讲").put("price", 199));
		LiveManager.getInstance().currentLive = live;
		confirm(open(OrderActivity.PAGE_CONFIRM_ORDER));
		assertEquals("course", orders().getJSONObject(0).getString("kind"));

		OrderActivity my = open(OrderActivity.PAGE_MY_ORDERS);
		settle();
		// Switches My orders to the live-course list.
		my.findViewById(R.id.od_radio_zhibo).performClick();
		settle();
		ListView list = (ListView) my.findViewById(R.id.od_playback_layout).findViewById(R.id.gen_empty_data_container);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2, ((LiveItem) list.getAdapter().getItem(0)).liveId);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(ZhiboActivity.class.getName(), next.getComponent().getClassName());
		// Clicking the row sets it as the current live before ZhiboActivity starts.
		assertEquals(2, LiveManager.getInstance().currentLive.liveId);
	}

	@Test
	public void expiredSessionSendsToLogin() throws Exception {
		LiveManager.getInstance().currentLive = new LiveItem(new JSONObject().put("liveId", 2).put("title", "课").put("price", 199));
		OrderActivity a = open(OrderActivity.PAGE_CONFIRM_ORDER);
		// Expired after the page opened, so the order request itself is rejected.
		TestServer.state().expire(com.belrefen.a.model.UserInfo.getInstance().getSessionId());
		confirm(a);
		assertEquals(a.getString(R.string.gen_logout), ShadowToast.getTextOfLatestToast());
		assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
