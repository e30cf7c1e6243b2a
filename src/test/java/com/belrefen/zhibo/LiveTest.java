package com.belrefen.zhibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.media.PlayerManager;
import com.belrefen.util.http.HttpUtils;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.fragment.CourseDetailFragment;
import com.belrefen.zhibo.fragment.CourseListFragment;
import com.belrefen.zhibo.model.LiveItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import localserver.LiveActs;
import localserver.State;
import localserver.TestServer;

/**
 * The live-course pages as ZhiboActivity hosts them (KEY 1 list, KEY 3 detail), against the local
 * API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveTest {
	static {
		TestServer.start();
	}

	/** Hosts the pages like ZhiboActivity.createFragment and records the events it would handle. */
	public static class Host extends BaseSingleFragmentActivity implements UIEventListener {
		static final List<Short> events = new ArrayList<>();

		@Override
		protected Fragment createFragment(short key) {
			return key == 1 ? new CourseListFragment() : key == 3 ? new CourseDetailFragment() : null;
		}

		@Override
		public void onUIEvent(short code, Object... args) {
			events.add(code);
		}
	}

	private ActivityController<Host> host;

	@Before
	public void setUp() {
		Host.events.clear();
		LiveManager.clearInstance();
		LiveManager.lastRefreshTime = 0;
		AppEnvironment.cachedItems = Arrays.asList(new SubjectItem(26, "Level-1"), new SubjectItem(27, "Level-2"));
	}

	@After
	public void tearDown() {
		LiveActs.PAGE_SIZE = 10;
		com.belrefen.a.model.UserInfo.getInstance().setStudentId(0);
		com.belrefen.a.model.UserInfo.getInstance().setSessionId("");
	}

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

	private Host open(short key) {
		Intent intent = new Intent().putExtra("KEY", key);
		host = Robolectric.buildActivity(Host.class, intent).setup();
		return host.get();
	}

	private static String text(Host h, int id) {
		return ((TextView) h.findViewById(id)).getText().toString();
	}

	private Host detail(int liveId) throws Exception {
		LiveItem item = new LiveItem();
		item.liveId = liveId;
		LiveManager.getInstance().currentLive = item;
		final Host h = open((short) 3);
		waitFor("detail", () -> LiveManager.getInstance().currentLive != null
				&& LiveManager.getInstance().currentLive.title != null && text(h, R.id.zb_title_text).length() > 0);
		return h;
	}

	@Test
	public void listFiltersBySubjectAndReplayAndPages() throws Exception {
		LiveActs.PAGE_SIZE = 4;
		final Host h = open((short) 1);
		final ListView list = (ListView) h.findViewById(R.id.gen_empty_data_container);
		waitFor("first page", () -> list.getAdapter().getCount() == 4);
		assertEquals("全部直播", text(h, R.id.zb_subjects_text));
		assertEquals("数量分析精讲", ((LiveItem) list.getAdapter().getItem(0)).title);

		// load more (pull up) appends the second page
		CourseListFragment fragment = (CourseListFragment) h.getSupportFragmentManager().getFragments().get(0);
		fragment.onRefresh(null, 2);
		waitFor("second page", () -> list.getAdapter().getCount() == 6);

		((CheckBox) h.findViewById(R.id.zb_playback_checkbox)).setChecked(true);
		waitFor("replays only", () -> list.getAdapter().getCount() == 2);
		assertEquals("财务报表分析（一）", ((LiveItem) list.getAdapter().getItem(0)).title);

		// the subject picked in the dialog (index 1 = Level-1) applies when the list resumes
		((CheckBox) h.findViewById(R.id.zb_playback_checkbox)).setChecked(false);
		LiveManager.getInstance().selectedIndex = 1;
		host.pause().resume();
		waitFor("Level-1 courses", () -> list.getAdapter().getCount() == 3);
		assertEquals("Level-1", text(h, R.id.zb_subjects_text));

		// a tap opens the detail of that course
		shadowOf(list).performItemClick(1);
		assertEquals(Arrays.asList((short) 3), Host.events);
		assertEquals("经济学直播答疑", LiveManager.getInstance().currentLive.title);
	}

	@Test
	public void detailShowsAndBooksACourse() throws Exception {
		State.User u = TestServer.login("13900000101", "pw", "小李");
		Host h = detail(1);
		assertEquals("数量分析精讲", text(h, R.id.zb_title_text));
		assertEquals("王老师", text(h, R.id.zb_teacher_text));
		assertEquals("0人已预约", text(h, R.id.zb_book_text));
		assertEquals("立即预约", text(h, R.id.zb_oprate_text));
		assertTrue(text(h, R.id.zb_countdown_text).startsWith("距开课"));

		h.findViewById(R.id.zb_bottom_layout).performClick();
		waitFor("booked", () -> "已预约".equals(text(h, R.id.zb_oprate_text)));
		assertEquals("预约成功，开课前会提醒您", ShadowToast.getTextOfLatestToast());
		assertEquals(1, u.props.getJSONArray("booked_lives").getInt(0));

		Host again = detail(1);
		assertEquals("1人已预约", text(again, R.id.zb_book_text));
		assertEquals(6, LiveManager.getInstance().currentLive.status);
	}

	@Test
	public void paidUnboughtCourseLeadsToTheOrderPage() throws Exception {
		State.User u = TestServer.login("13900000102", "pw", "小王");
		Host h = detail(4);
		assertEquals("￥99.0", text(h, R.id.zb_price_text));
		assertEquals("立即购买", text(h, R.id.zb_oprate_text));
		h.findViewById(R.id.zb_bottom_layout).performClick();
		assertEquals(Arrays.asList((short) 6), Host.events);
		assertEquals("道德准则冲刺班", LiveManager.getInstance().currentLive.title);
		assertNull(u.props.optJSONArray("booked_lives"));

		// bought: booking is open
		u.bought.add("course:4");
		Host.events.clear();
		Host paid = detail(4);
		assertTrue(LiveManager.getInstance().currentLive.bought);
		paid.findViewById(R.id.zb_bottom_layout).performClick();
		waitFor("booked", () -> u.props.optJSONArray("booked_lives") != null);
		assertEquals(4, u.props.getJSONArray("booked_lives").getInt(0));
		assertTrue(Host.events.isEmpty());
	}

	@Test
	public void guestIsSentToLogin() throws Exception {
		Host h = detail(3);
		h.findViewById(R.id.zb_bottom_layout).performClick();
		assertEquals(Arrays.asList((short) 4), Host.events);
	}

	@Test
	public void finishedCourseOpensItsReplay() throws Exception {
		TestServer.login("13900000103", "pw", "小赵");
		Host h = detail(5);
		assertEquals("观看回放", text(h, R.id.zb_oprate_text));
		ListView series = (ListView) h.findViewById(R.id.zb_listview);
		assertEquals(2, series.getAdapter().getCount());

		h.findViewById(R.id.zb_bottom_layout).performClick();
		assertEquals(Arrays.asList((short) 2), Host.events);
		assertEquals("replay/live_5.mp4", PlayerManager.getInstance().mPlayList.get(0).getPath());

		// the second lesson of the series from its row
		series.measure(0, 0);
		shadowOf(series).performItemClick(1);
		assertEquals("财务报表分析（二）", PlayerManager.getInstance().mPlayList.get(0).getTitle());
	}

	@Test
	public void webLiveOpensItsPage() throws Exception {
		TestServer.login("13900000104", "pw", "小孙");
		Host h = detail(7);
		h.findViewById(R.id.zb_bottom_layout).performClick();
		assertEquals(Arrays.asList((short) 1), Host.events);
		String url = LiveManager.getInstance().liveTitle;
		assertNotNull(url);
		assertTrue(HttpUtils.getString(url, null).contains("正在直播：公司金融网页直播"));
	}
}
