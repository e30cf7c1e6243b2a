/*
 * Tests the live-course pages against the local API server: the list with its subject, replay and
 * paging filters, and the detail with booking, buying, login, replay and web-live cases, plus the
 * way in from the question bank's products page. Pages are opened through ZhiboActivity.launch and
 * rebuilt from the started intent; each later screen is checked by its intent's class and KEY.
 * Loading runs on request threads, so waitFor polls the main looper until a condition holds. setUp
 * and tearDown reset the LiveManager singleton, the page size and the login, since these statics
 * outlive a test.
 */
package com.belrefen.zhibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.media.PlayerManager;
import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.media.control.AbsVideoPlayerController;
import com.belrefen.tiku.TikuPages;
import com.belrefen.tiku.model.LiveInfo;
import com.belrefen.util.http.HttpUtils;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.CustomDialogActivity;
import com.ixberix.tiku.cfa.OrderActivity;
import com.ixberix.tiku.cfa.WebViewActivity;
import com.ixberix.tiku.cfa.ZhiboActivity;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import localserver.LiveActs;
import localserver.State;
import localserver.TestServer;

/**
 * The live-course pages as the app opens them (ZhiboActivity.launch, KEY 1 list, KEY 3 detail),
 * against the local API server; the screens they go on to are followed through the started intents.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	static {
		// Started once for the class, before any test logs in or loads.
		TestServer.start();
	}

	/**
	 * A bare activity used only as the caller that launches the first page.
	 */
	private Activity from;
	/**
	 * Controller of the page last opened through open; it lets a test pause and resume that page,
	 * and each open replaces it.
	 */
	private ActivityController<ZhiboActivity> host;

	@Before
	public void setUp() {
		// A fresh LiveManager drops the previous test's currentLive, and lastRefreshTime goes back
		// to 0 with it.
		LiveManager.clearInstance();
		LiveManager.lastRefreshTime = 0;
		AppEnvironment.cachedSubjects = Arrays.asList(new SubjectItem(26, "Level-1"), new SubjectItem(27, "Level-2"));
		from = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		// Restores the page size that listFiltersBySubjectAndReplayAndPages lowers to 4.
		LiveActs.PAGE_SIZE = 10;
		// Clears the session so a later test such as guestIsSentToLogin starts as a guest,
		// whatever ran before it.
		com.belrefen.a.model.UserInfo.getInstance().setStudentId(0);
		com.belrefen.a.model.UserInfo.getInstance().setSessionId("");
	}

	/**
	 * Polls every 20 ms, running due main-looper tasks before each check so posted replies are
	 * seen, and fails after 10 seconds.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	private ZhiboActivity open(short key) {
		ZhiboActivity.launch(from, key);
		// The screen is built from the very intent launch produced, so its KEY and extras are the
		// app's own.
		host = Robolectric.buildActivity(ZhiboActivity.class, next(from, ZhiboActivity.class, key)).setup();
		return host.get();
	}

	/** The screen the activity started last: its class and KEY. */
	static Intent next(Activity a, Class<?> type, int key) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		assertEquals(key, i.getShortExtra("KEY", (short) 0));
		return i;
	}

	private static String text(ZhiboActivity h, int id) {
		return ((TextView) h.findViewById(id)).getText().toString();
	}

	/**
	 * Only liveId is set; the detail page fetches the rest, so the wait needs both a loaded title
	 * and a filled title view.
	 */
	private ZhiboActivity detail(int liveId) throws Exception {
		LiveItem item = new LiveItem();
		item.liveId = liveId;
		LiveManager.getInstance().currentLive = item;
		final ZhiboActivity h = open((short) 3);
		waitFor("detail", () -> LiveManager.getInstance().currentLive != null
				&& LiveManager.getInstance().currentLive.title != null && text(h, R.id.zb_title_text).length() > 0);
		return h;
	}

	@Test
	public void listFiltersBySubjectAndReplayAndPages() throws Exception {
		// Page size 4 makes the first request return four rows.
		LiveActs.PAGE_SIZE = 4;
		final ZhiboActivity h = open((short) 1);
		final ListView list = (ListView) h.findViewById(R.id.gen_empty_data_container);
		waitFor("first page", () -> list.getAdapter().getCount() == 4);
		assertEquals("全部直播", text(h, R.id.zb_subjects_text));
		assertEquals("数量分析精讲", ((LiveItem) list.getAdapter().getItem(0)).title);
		assertEquals("2030-01-12 20:00-22:00", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.zb_item_time)).getText().toString());

		// load more: a pull up at the list's end appends the second page
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		View pull = h.findViewById(R.id.gen_empty_refresh_layout);
		// A drag at x 10 from y 400 up to y 100, all events stamped with the same time t: down,
		// two moves upward, then up.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		// The four first rows plus the two on the second page give six.
		waitFor("second page", () -> list.getAdapter().getCount() == 6);

		((CheckBox) h.findViewById(R.id.zb_playback_checkbox)).setChecked(true);
		waitFor("replays only", () -> list.getAdapter().getCount() == 2);
		assertEquals("财务报表分析（一）", ((LiveItem) list.getAdapter().getItem(0)).title);

		// the subject picked in the dialog (index 1 = Level-1) applies when the list resumes
		((CheckBox) h.findViewById(R.id.zb_playback_checkbox)).setChecked(false);
		h.findViewById(R.id.zb_subjects_text).performClick();
		// The subject text opens the picker as a CustomDialogActivity with KEY 64; it is built
		// from that intent so its list can be clicked.
		Activity dialog = Robolectric.buildActivity(CustomDialogActivity.class,
				next(h, CustomDialogActivity.class, 64)).setup().get();
		shadowOf((ListView) dialog.findViewById(R.id.zb_select_subject_listview)).performItemClick(1);
		assertTrue(dialog.isFinishing());
		// Pausing and resuming the host applies the picked subject; Level-1 then lists three
		// courses.
		host.pause().resume();
		waitFor("Level-1 courses", () -> list.getAdapter().getCount() == 3);
		assertEquals("Level-1", text(h, R.id.zb_subjects_text));

		// a tap opens the detail of that course
		shadowOf(list).performItemClick(1);
		next(h, ZhiboActivity.class, 3);
		assertEquals("经济学直播答疑", LiveManager.getInstance().currentLive.title);

		// Level-1 has no replays: the old rows go and the empty view shows
		((CheckBox) h.findViewById(R.id.zb_playback_checkbox)).setChecked(true);
		// Level-1 has no replays, and the list must clear rather than keep the old rows.
		waitFor("no Level-1 replays", () -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, h.findViewById(R.id.gen_empty_layout).getVisibility());
	}

	/** A live picked among a report's products opens once; a course opened after it shows its own detail. */
	@Test
	public void reportProductLiveOpensOnlyItself() throws Exception {
		Activity products = TikuPages.openPage(5).get();
		ListView lives = (ListView) products.findViewById(com.belrefen.tiku.R.id.tk_product_live_list);
		String picked = ((LiveInfo) lives.getAdapter().getItem(0)).title;
		shadowOf(lives).performItemClick(0);
		// The detail built from that intent keeps the picked live as currentLive.
		Robolectric.buildActivity(ZhiboActivity.class, next(products, ZhiboActivity.class, 3)).setup();
		assertEquals(picked, LiveManager.getInstance().currentLive.title);
		// A course opened afterwards shows its own title, not the picked one.
		assertEquals("数量分析精讲", text(detail(1), R.id.zb_title_text));
	}

	@Test
	public void detailShowsAndBooksACourse() throws Exception {
		// A logged-in user, so the bottom button books instead of sending to login.
		State.User u = TestServer.login("13900000101", "pw", "小李");
		ZhiboActivity h = detail(1);
		assertEquals("数量分析精讲", text(h, R.id.zb_title_text));
		assertEquals("王老师", text(h, R.id.zb_teacher_text));
		assertEquals("2030-01-12 20:00-22:00", text(h, R.id.zb_time_text));
		assertEquals("0人已预约", text(h, R.id.zb_book_text));
		assertEquals("立即预约", text(h, R.id.zb_oprate_text));
		// Only the prefix is checked; the rest of the countdown follows the clock.
		assertTrue(text(h, R.id.zb_countdown_text).startsWith("距开课"));

		h.findViewById(R.id.zb_bottom_layout).performClick();
		waitFor("booked", () -> "已预约".equals(text(h, R.id.zb_oprate_text)));
		assertEquals("预约成功，开课前会提醒您", ShadowToast.getTextOfLatestToast());
		// The server has put live 1 first in the user's booked_lives.
		assertEquals(1, u.props.getJSONArray("booked_lives").getInt(0));

		// A second detail of the same course reloads from the server, which now counts one
		// booking.
		ZhiboActivity again = detail(1);
		assertEquals("1人已预约", text(again, R.id.zb_book_text));
		assertEquals(6, LiveManager.getInstance().currentLive.status);
	}

	@Test
	public void paidUnboughtCourseLeadsToTheOrderPage() throws Exception {
		State.User u = TestServer.login("13900000102", "pw", "小王");
		ZhiboActivity h = detail(4);
		assertEquals("￥99.0", text(h, R.id.zb_price_text));
		assertEquals("立即购买", text(h, R.id.zb_oprate_text));
		h.findViewById(R.id.zb_bottom_layout).performClick();
		next(h, OrderActivity.class, 1);
		assertEquals("道德准则冲刺班", LiveManager.getInstance().currentLive.title);
		// The buy click books nothing.
		assertNull(u.props.optJSONArray("booked_lives"));

		// bought: booking is open
		u.bought.add("course:4");
		ZhiboActivity paid = detail(4);
		assertTrue(LiveManager.getInstance().currentLive.bought);
		assertEquals("立即预约", text(paid, R.id.zb_oprate_text));
		paid.findViewById(R.id.zb_bottom_layout).performClick();
		waitFor("booked", () -> u.props.optJSONArray("booked_lives") != null);
		assertEquals(4, u.props.getJSONArray("booked_lives").getInt(0));
		// Booking a bought course starts no other screen.
		assertNull(shadowOf(paid).getNextStartedActivity());
	}

	@Test
	public void refusedBookingLeavesTheButtonUsable() throws Exception {
		State.User u = TestServer.login("13900000105", "pw", "小周");
		u.bought.add("course:4");
		// h is the first detail screen; the next detail call opens a second one and replaces host.
		ZhiboActivity h = detail(4);
		// booked meanwhile from a second screen: this screen's booking is refused, the button stays usable
		detail(4).findViewById(R.id.zb_bottom_layout).performClick();
		waitFor("booked", () -> u.props.optJSONArray("booked_lives") != null);
		h.findViewById(R.id.zb_bottom_layout).performClick();
		waitFor("refused", () -> "您已预约过该直播".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button is enabled again, so it can be tapped once more.
		assertTrue(h.findViewById(R.id.zb_bottom_layout).isEnabled());
	}

	@Test
	public void guestIsSentToLogin() throws Exception {
		// No login here, and tearDown cleared any earlier session.
		ZhiboActivity h = detail(3);
		h.findViewById(R.id.zb_bottom_layout).performClick();
		next(h, AccountActivity.class, 1);
	}

	@Test
	public void finishedCourseOpensItsReplay() throws Exception {
		TestServer.login("13900000103", "pw", "小赵");
		ZhiboActivity h = detail(5);
		assertEquals("观看回放", text(h, R.id.zb_oprate_text));
		ListView series = (ListView) h.findViewById(R.id.zb_listview);
		assertEquals(2, series.getAdapter().getCount());

		h.findViewById(R.id.zb_bottom_layout).performClick();
		Intent play = next(h, FullScreenMediaActivity.class, 0);
		// The play list's first item carries the replay path as the server stores it.
		assertEquals("replay/live_5.mp4", PlayerManager.getInstance().mPlayList.get(0).getPath());
		// the player opens the server's replay file
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Robolectric.buildActivity(FullScreenMediaActivity.class, play).setup();
		// One second of looper time lets the player start and set playUrl.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String url = AbsVideoPlayerController.getPlayerCtrl().playUrl;
		assertTrue(url, url.endsWith("cc/replay/live_5.mp4"));
		// Downloads the play URL and compares it byte for byte with what the server stores under
		// the same path.
		assertArrayEquals(TestServer.state().files.get("replay/live_5.mp4"), new URL(url).openStream().readAllBytes());

		// the second lesson of the series from its row
		series.measure(0, 0);
		// Clicking row 1 replaces the play list, whose first item is then the series' second
		// lesson.
		shadowOf(series).performItemClick(1);
		assertEquals("财务报表分析（二）", PlayerManager.getInstance().mPlayList.get(0).getTitle());
	}

	@Test
	public void webLiveOpensItsPage() throws Exception {
		TestServer.login("13900000104", "pw", "小孙");
		ZhiboActivity h = detail(7);
		h.findViewById(R.id.zb_bottom_layout).performClick();
		// The web live's page reaches WebViewActivity through the KEY_URL extra.
		String url = next(h, WebViewActivity.class, 0).getStringExtra(WebViewActivity.KEY_URL);
		assertNotNull(url);
		// Fetches that URL from the server and checks that the page names the live.
		assertTrue(HttpUtils.getString(url, null).contains("正在直播：公司金融网页直播"));
	}
}
