/*
 * Robolectric tests that open each IndexActivity page (news, system messages, exam countdown,
 * rankings, QR and WeChat codes, answer helpers), plus WebViewActivity and ZoomImageActivity, from
 * a plain host activity and check their views once the local API server has answered. The server
 * starts once in the static block, and its shared State is edited directly to seed data; tests
 * that remove seed data put it back in finally blocks. Each test starts logged out. Tests that
 * need a session log in through TestServer.login, and some then expire that session to check the
 * failure path. The open helper launches a page through its real start method and builds the
 * captured intent, then waits for its requests; await polls for images that Glide loads off the
 * main thread.
 */
package com.belrefen.index;

import static com.belrefen.tiku.TikuPages.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.ToastUtil;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.home.model.HomeData;
import com.belrefen.home.request.HomeRequest;
import com.belrefen.index.fragment.SystemInfoFragment;
import com.belrefen.index.fragment.ZixunListFragment;
import com.belrefen.util.SharedState;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.IndexActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.WebViewActivity;
import com.ixberix.tiku.cfa.ZoomImageActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localserver.State;
import localserver.TestServer;

/**
 * The index pages as the app opens them (IndexActivity.start), the web page and the image viewer,
 * driven through their views against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {
	static {
		// Runs when the class loads, before the instance fields below read TestServer.state().
		TestServer.start();
	}

	/**
	 * The data the local server answers from; tests add to or remove from it before opening a
	 * page, so the page's requests see those changes.
	 */
	private final State st = TestServer.state();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Only used to launch pages, so shadowOf(host) can capture each started intent.
	 */
	private Activity host;

	@Before
	public void loggedOut() {
		// UserInfo is a singleton, so a login from an earlier test would otherwise carry over.
		UserInfo.getInstance().clearUser(ctx);
		host = Robolectric.setupActivity(Activity.class);
		// a toast repeated within 2 s is dropped: start each test from another text
		new ToastUtil(ctx).show("test " + System.nanoTime());
		// Runs the queued toast so that it, not a leftover one, is the latest before the test
		// acts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T next(Class<T> type) {
		// Pops the next captured intent; if nothing was started it is null and the next line
		// throws.
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Goes through create, start, resume and visible so rows are laid out and getChildAt
		// returns them.
		return Robolectric.buildActivity(type, i).setup().visible().get();
	}

	private IndexActivity open(short key) throws Exception {
		IndexActivity.start(host, key);
		IndexActivity a = next(IndexActivity.class);
		// Lets the page's server requests finish before the caller asserts on its views.
		settle();
		return a;
	}

	/** Idles the main looper until the condition holds (Glide loads on its own threads). */
	private static void await(Callable<Boolean> c) throws Exception {
		// Up to 500 rounds of 10 ms sleep plus a main-looper idle, about five seconds in all; the
		// final assert makes a timeout fail the test.
		for (int n = 0; n < 500 && !c.call(); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.call());
	}

	/** Glide has put the picture in (after a placeholder, it fades in from it). */
	private static boolean loaded(ImageView v) {
		Drawable d = v.getDrawable();
		// Layer 0 is the placeholder being faded out and layer 1 is the loaded image.
		if (d instanceof TransitionDrawable)
			d = ((TransitionDrawable) d).getDrawable(1);
		return d instanceof GlideDrawable;
	}

	private static ListView list(Activity a) {
		// The same id serves the news, message and answer-helper lists, so one lookup works for
		// all three.
		return (ListView) a.findViewById(R.id.gen_empty_data_container);
	}

	private static boolean emptyShown(Activity a) {
		return a.findViewById(R.id.gen_empty_layout).getVisibility() == View.VISIBLE;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static <T> T fragment(Activity a, Class<T> type) {
		// The page fragment sits in android.R.id.content; cast throws if a different fragment is
		// there.
		return type.cast(((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newsPagedAndOpened() throws Exception {
		JSONArray news = st.list("news");
		synchronized (st) {
			// Ten items, ids 3 to 12, for project 4, each with a body the list does not show.
			for (int i = 3; i <= 12; i++)
				news.put(new JSONObject().put("news_id", i).put("project_id", 4).put("title", "资讯" + i)
						.put("summary", "摘要" + i).put("content", "<p>正文" + i + "</p>").put("pic", "cdn/img/news.png"));
		}
		IndexActivity a = open(IndexActivity.INDEX_PAGE_ZIXUN_LIST);
		ListView lv = list(a);
		// The first page holds 10 rows, and the one with the highest id comes first.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("资讯12", text(lv.getChildAt(0), R.id.idx_info_title));
		// pulled up from the bottom: the next page is appended
		fragment(a, ZixunListFragment.class).onRefresh((SwipeRefreshLayout) a.findViewById(R.id.gen_empty_refresh_layout), 2);
		settle();
		// The second page adds 2 more rows to the same adapter.
		assertEquals(12, lv.getAdapter().getCount());

		// Row 1 is the id-11 item; clicking stores it in SharedState and starts a detail
		// IndexActivity.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("资讯11", SharedState.openedZixun.getTitle());
		IndexActivity d = next(IndexActivity.class);
		settle();
		assertEquals("资讯11", ((TextView) d.findViewById(R.id.detailTitle)).getText().toString());
		// the detail request brings the body the list left out
		assertEquals("<p>正文11</p>", shadowOf((android.webkit.WebView) d.findViewById(R.id.detail_webview))
				.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void emptyNewsShowsEmptyView() throws Exception {
		// Kept so the finally block can restore the seed for later tests.
		JSONArray saved = st.list("news");
		synchronized (st) {
			// With an empty list the first page returns no rows.
			st.seed.put("news", new JSONArray());
		}
		try {
			assertTrue(emptyShown(open(IndexActivity.INDEX_PAGE_ZIXUN_LIST)));
		} finally {
			st.seed.put("news", saved);
		}
	}

	@Test
	public void messageMarkedRead() throws Exception {
		// The returned server-side user holds the set of message ids that the server marked read.
		State.User u = TestServer.login("13911110001", "pw", "msg");
		// Loads real home data from the server so the unread count has a baseline to compare
		// against.
		HomeDataHolder.getInstance().setHomeData(home());
		int unread = HomeDataHolder.getInstance().getHomeData(ctx).getSystemMessageNum();
		IndexActivity a = open(IndexActivity.INDEX_PAGE_SYSTEM_INFO);
		ListView lv = list(a);
		// Two messages exist for this user; the visible dot on row 1 means it is unread.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getChildAt(1);
		assertEquals("欢迎使用题库", text(row, R.id.idx_sys_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.idx_sys_dot).getVisibility());

		lv.performItemClick(row, 1, 1);
		IndexActivity d = next(IndexActivity.class);
		settle();
		// read at once: its dot goes and the home count drops
		assertEquals(View.INVISIBLE, list(a).getChildAt(1).findViewById(R.id.idx_sys_dot).getVisibility());
		assertEquals(unread - 1, HomeDataHolder.getInstance().getHomeData(ctx).getSystemMessageNum());
		// The server recorded message 1 as read for this user.
		assertTrue(u.readMessages.contains(1));
		assertEquals("每天签到可领取优惠券。", ((TextView) d.findViewById(R.id.tvDetail)).getText().toString());
		// read on the next load
		fragment(a, SystemInfoFragment.class).onRefresh(null, 1);
		settle();
		// After a fresh first-page load the dot is still hidden, so the read state comes back from
		// the server.
		assertEquals(View.INVISIBLE, list(a).getChildAt(1).findViewById(R.id.idx_sys_dot).getVisibility());
	}

	@Test
	public void messagesWithExpiredSession() throws Exception {
		TestServer.login("13911110002", "pw", "old");
		// The client keeps its session id but the server now rejects it.
		st.expire(UserInfo.getInstance().getSessionId());
		IndexActivity a = open(IndexActivity.INDEX_PAGE_SYSTEM_INFO);
		// No rows arrive, so the empty view shows, and the toast carries the server's logout
		// message.
		assertTrue(emptyShown(a));
		assertEquals("登录已失效，请重新登录", toast());
	}

	/** Picks the first day the calendar offers, saves it, and returns it as yyyy-MM-dd. */
	private String pickAndSave(IndexActivity a) throws Exception {
		TextView day = firstDay((ViewGroup) a.findViewById(R.id.calendar_view));
		// performClick returns true only when a click listener handled it.
		assertTrue(day.performClick());
		assertTrue(a.findViewById(R.id.btSaveCountDown).performClick());
		settle();
		// Same pattern the server stores and the day cells are compared in.
		return new SimpleDateFormat("yyyy-MM-dd").format((Date) day.getTag());
	}

	/**
	 * Depth-first search for the first cell tagged with a Date later than now; returns null if
	 * none is found.
	 */
	private static TextView firstDay(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v.getTag() instanceof Date && ((Date) v.getTag()).after(new Date()))
				return (TextView) v;
			if (v instanceof ViewGroup && firstDay((ViewGroup) v) != null)
				return firstDay((ViewGroup) v);
		}
		return null;
	}

	private HomeData home() throws Exception {
		// The result callback does nothing; the parsed data is read after settle.
		HomeRequest r = new HomeRequest(code -> { }, (short) 1);
		r.start();
		settle();
		return r.getHomeData();
	}

	@Test
	public void examDateSavedAndCountdownChanged() throws Exception {
		State.User u = TestServer.login("13911110003", "pw", "exam");
		HomeDataHolder.getInstance().setHomeData(home());
		IndexActivity a = open(IndexActivity.INDEX_PAGE_COUNT_DOWN);
		String date = pickAndSave(a);

		assertEquals("保存成功", toast());
		assertTrue(a.isFinishing());
		// The picked date is stored on the server under exam_dates with key 26.
		assertEquals(date, u.props.getJSONObject("exam_dates").getString("26"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// getCountdownData is in seconds, hence the factor of 1000 for Date; the cached home data
		// already holds the new date.
		assertEquals(date, f.format(new Date(HomeDataHolder.getInstance().getHomeData(ctx).getCountdownData() * 1000L)));
		// A fresh home request returns it too, so the date was saved on the server.
		assertEquals(date, f.format(new Date(home().getCountdownData() * 1000L)));
	}

	/** The last day the picker shows (two years after tomorrow) is past the range: it cannot be picked. */
	@Test
	public void examDateRangeEndNotPickable() throws Exception {
		// Runs logged out; the calendar opens without a session.
		IndexActivity a = open(IndexActivity.INDEX_PAGE_COUNT_DOWN);
		ListView months = (ListView) a.findViewById(R.id.calendar_view);
		// ListView creates rows only for visible positions, so the last month must be scrolled
		// into view before its cells exist.
		months.setSelection(months.getAdapter().getCount() - 1); // scrolled to the last month
		shadowOf(Looper.getMainLooper()).idle();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.add(Calendar.YEAR, 2);
		// Tomorrow plus two years, formatted as the cell tags are compared.
		String last = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		dayCell(months, last).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An unselected cell after the click means the picker refused the day.
		assertFalse(dayCell(months, last).isSelected());
	}

	/**
	 * Matches on the formatted day, so the time of day held in a tag does not matter; returns null
	 * if no cell matches.
	 */
	private static TextView dayCell(ViewGroup g, String day) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v.getTag() instanceof Date && new SimpleDateFormat("yyyy-MM-dd").format((Date) v.getTag()).equals(day))
				return (TextView) v;
			TextView inner = v instanceof ViewGroup ? dayCell((ViewGroup) v, day) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	@Test
	public void examDateWithExpiredSession() throws Exception {
		State.User u = TestServer.login("13911110004", "pw", "late");
		st.expire(UserInfo.getInstance().getSessionId());
		IndexActivity a = open(IndexActivity.INDEX_PAGE_COUNT_DOWN);
		pickAndSave(a);
		assertEquals("登录已失效，请重新登录", toast());
		// The page stays open and nothing is written to the user's props.
		assertFalse(a.isFinishing());
		assertFalse(u.props.has("exam_dates"));
	}

	@Test
	public void rankingsWithOwnRank() throws Exception {
		State.User top = TestServer.login("13911110005", "pw", "学霸");
		State.User me = TestServer.login("13911110006", "pw", "我");
		synchronized (st) {
			// Ninety answers for the other user against eighty for the logged-in one, so the
			// logged-in user ranks 2 by questions; the thirty notes put them first by notes.
			for (int q = 1; q <= 90; q++)
				top.answers.put(q, true);
			for (int q = 1; q <= 80; q++)
				me.answers.put(q, false);
			for (int n = 0; n < 30; n++)
				st.list("tiku_notes").put(new JSONObject().put("student_id", me.studentId).put("content", "笔记"));
		}
		IndexActivity a = open(IndexActivity.INDEX_PAGE_RANK);
		ListView qs = (ListView) a.findViewById(R.id.idx_rank_question_listview);
		// header = own rank, then the rows
		assertEquals("我", text(qs.getChildAt(0), R.id.idx_rank_name));
		assertEquals("2", text(qs.getChildAt(0), R.id.idx_rank_order));
		assertEquals("学霸", text(qs.getChildAt(1), R.id.idx_rank_name));
		assertEquals("做题90道", text(qs.getChildAt(1), R.id.idx_rank_count));

		// Switches to the notes ranking, which loads its own list.
		a.findViewById(R.id.idx_rank_note).performClick();
		settle();
		ListView ns = (ListView) a.findViewById(R.id.idx_rank_note_listview);
		assertEquals("1", text(ns.getChildAt(0), R.id.idx_rank_order));
		assertEquals("笔记30条", text(ns.getChildAt(1), R.id.idx_rank_count));
	}

	@Test
	public void rankingsWithExpiredSessionAskLogin() throws Exception {
		TestServer.login("13911110007", "pw", "x");
		st.expire(UserInfo.getInstance().getSessionId());
		open(IndexActivity.INDEX_PAGE_RANK);
		// open consumed the IndexActivity intent, so the next one is the login page the rejected
		// request started.
		assertEquals(AccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrCodeAndWeixinCodeShown() throws Exception {
		final ImageView qr = (ImageView) open(IndexActivity.INDEX_PAGE_QR_CODE).findViewById(R.id.ivQrcode);
		// The QR image is loaded by Glide on its own threads, so it is polled for.
		await(() -> loaded(qr));

		IndexActivity w = open(IndexActivity.INDEX_PAGE_WEIXIN_CODE);
		assertEquals("微信号：扫码添加微信助教", ((TextView) w.findViewById(R.id.home_tv_weixin_code_name)).getText().toString());
		final ImageView code = (ImageView) w.findViewById(R.id.weixin_code_img);
		await(() -> loaded(code));
	}

	@Test
	public void answerHelpersOpenQqChat() throws Exception {
		IndexActivity a = open(IndexActivity.INDEX_PAGE_ANSWER);
		ListView lv = list(a);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("张老师", text(lv.getChildAt(0), R.id.idx_answer_name));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The chat intent is captured on the application, since the item click starts it there.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012346&version=1", chat.getDataString());
	}

	@Test
	public void noAnswerHelpersShowsEmptyView() throws Exception {
		JSONObject p = st.find("projects", "project_id", 4);
		// Removes project 4's helpers so the page gets none, and keeps them for the finally block.
		Object saved = p.remove("answerers");
		try {
			assertTrue(emptyShown(open(IndexActivity.INDEX_PAGE_ANSWER)));
		} finally {
			p.put("answerers", saved);
		}
	}

	@Test
	public void webPageAndZoomedImage() throws Exception {
		// A page served by the local server, loaded straight into the web view.
		String url = TestServer.start().url() + "page/vip";
		WebViewActivity.startWithTitle(url, "开通VIP", host);
		WebViewActivity w = next(WebViewActivity.class);
		assertEquals("开通VIP", ((TextView) w.findViewById(R.id.web_title)).getText().toString());
		assertEquals(url, shadowOf((android.webkit.WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());

		// The image viewer loads the picture through Glide, so the check polls.
		ZoomImageActivity.launch(host, TestServer.start().url() + "cdn/img/big.png");
		final ImageView img = (ImageView) next(ZoomImageActivity.class).findViewById(R.id.zoom_img);
		await(() -> loaded(img));
	}
}
