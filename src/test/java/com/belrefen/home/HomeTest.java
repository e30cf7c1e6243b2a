/*
 * Tests the home screen, its drawer and the app's entry points (push clicks, deep links, the
 * version update and the statistics beat) under Robolectric, against the local server whose State
 * is seeded and read directly. Each test starts as a guest on subject 26, with the cached home
 * data, ad info and update flag cleared. Screens are opened by following recorded start intents
 * with started and open. settle runs the main looper in 50 ms steps while real worker threads and
 * timers finish. Tests that stop the server or change seed data restore them in finally.
 */
package com.belrefen.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.util.AppEnvironment;
import com.belrefen.common.util.FileUtils;
import com.belrefen.gdstatistic.StatisticManager;
import com.belrefen.gdstatistic.TimerScheduler;
import com.belrefen.home.adapter.HomeDataHolder;
import com.belrefen.index.data.ZixunItem;
import com.belrefen.index.fragment.AdFragment;
import com.belrefen.util.RequestManager;
import com.belrefen.util.SharedState;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.CustomDialogActivity;
import com.ixberix.tiku.cfa.DispatchActivity;
import com.ixberix.tiku.cfa.HomeActivity;
import com.ixberix.tiku.cfa.IndexActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.SettingsActivity;
import com.ixberix.tiku.cfa.TikuActivity;
import com.ixberix.tiku.cfa.WebViewActivity;
import com.ixberix.tiku.cfa.ZhiboActivity;
import com.ixberix.tiku.cfa.config.NotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import localserver.ApiServer;
import localserver.State;
import localserver.TestServer;

/**
 * The home screen and its drawer as the app opens them (HomeActivity.start under the real
 * CFAApplication), the version check, push clicks, deep links and the statistics beat, against
 * the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static {
		// Started in the static block so that the server runs before any field reads its state.
		TestServer.start();
	}

	private final State st = TestServer.state();
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity host;

	@Before
	public void guest() {
		// These singletons and static fields would otherwise carry one test's user, home data, ad
		// and update flag into the next test.
		UserInfo.getInstance().clearUser(app);
		UserInfo.getInstance().setSubjectId("26");
		HomeDataHolder.getInstance().setHomeData(null);
		AdFragment.adInfo = null;
		RequestManager.getInstance().updateAvailable = false;
		host = Robolectric.setupActivity(Activity.class);
	}

	/** Runs the main looper (and its clock) while worker threads work. */
	private static void settle(long millis) throws Exception {
		// Each step sleeps 50 ms of real time and then advances the looper's clock by 50 ms, so
		// both background threads and posted delays move forward; settle(1600) runs 33 steps,
		// because t goes from 0 to 1600 inclusive.
		for (long t = 0; t <= millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The next screen started from the activity with the class (and KEY, unless -1), others skipped. */
	private static Intent started(Activity from, Class<?> type, int key) {
		// Drains the started-intent queue until an intent matches; skipped intents are used up and
		// lost, and an empty queue fails the test.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())
					&& (key == -1 || i.getShortExtra("KEY", (short) -1) == key))
				return i;
		throw new AssertionError("not started: " + type.getSimpleName() + " " + key);
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type, int key) {
		// visible() attaches the window, so list children exist for getChildAt and
		// performItemClick.
		return Robolectric.buildActivity(type, started(from, type, key)).setup().visible();
	}

	private ActivityController<HomeActivity> home() throws Exception {
		HomeActivity.start(host);
		ActivityController<HomeActivity> c = open(host, HomeActivity.class, -1);
		settle(1600); // the popup request waits 1 s
		return c;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String signCount(Activity home) {
		// The count text sits inside the home_signin view, so it is looked up there.
		return text(home.findViewById(R.id.home_signin), R.id.wing_sign_text);
	}

	private static String toast() {
		// Pending main-looper work runs first, so that a toast posted there is the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/** A user who answered 4 questions of subject 26 (3 right) and signed in once before today. */
	private State.User learner() {
		State.User u = TestServer.login("13800000101", "123456", "小明");
		// The user is edited under the lock of st, the state object that the server serves from.
		synchronized (st) {
			// Question 1 is wrong and questions 2 to 4 are right: 3 of 4 correct gives the 75 that
			// the dashboard shows.
			for (int q = 1; q <= 4; q++)
				u.answers.put(q, q > 1);
			// One sign-in day in the past makes the count read 1, and signing in today makes it 2.
			u.signDays.add("2020-01-01");
		}
		return u;
	}

	@Test
	public void dashboardFromServerThenFromCacheWhenServerIsDown() throws Exception {
		learner();
		Activity h = home().get();
		checkDashboard(h);

		ApiServer server = TestServer.start();
		int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/$", "$1"));
		server.stop();
		try {
			// With the in-memory caches cleared and the server down, the second home screen can
			// only show what the app stored on its first visit.
			HomeDataHolder.getInstance().setHomeData(null);
			AppEnvironment.cachedSubjects = null;
			h = home().get();
			checkDashboard(h);
		} finally {
			server.start(port);
		}
	}

	/**
	 * Subject 26 must show as Level-1 with accuracy 75, one sign-in day, and the entrance grid
	 * with 数量分析 as its second entry.
	 */
	private void checkDashboard(Activity h) {
		assertEquals("Level-1", text(h, R.id.titleText));
		assertEquals("75", text(h, R.id.home_accuracy));
		assertEquals("1", signCount(h));
		GridView grid = (GridView) h.findViewById(R.id.home_entrance_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("数量分析", text(grid.getAdapter().getView(1, null, grid), R.id.home_entrance_text));
	}

	@Test
	public void switchSubjectAndUnusableSubjectHint() throws Exception {
		ActivityController<HomeActivity> c = home();
		HomeActivity h = c.get();
		h.findViewById(R.id.titleText).performClick();
		CustomDialogActivity d = open(h, CustomDialogActivity.class, 1).get();
		ListView list = (ListView) d.findViewById(R.id.subjects_list);
		// The first subject in the dialog is Pre-Level, id 258; choosing it must store that id
		// both in memory and in the user preferences.
		assertEquals("Pre-Level", ((TextView) list.getChildAt(0)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("258", UserInfo.getInstance().getSubjectId());
		assertEquals("258", app.getSharedPreferences("user", 0).getString("subjectId", null));
		assertTrue(d.isFinishing());

		c.pause().resume();
		settle(300);
		assertEquals("Pre-Level", text(h, R.id.titleText));
		// After the page resumes on Pre-Level, the entrance grid is hidden.
		assertEquals(View.GONE, h.findViewById(R.id.home_entrance_grid).getVisibility());

		h.findViewById(R.id.titleText).performClick();
		d = open(h, CustomDialogActivity.class, 1).get();
		list = (ListView) d.findViewById(R.id.subjects_list);
		// Choosing an unusable subject opens a hint dialog (KEY 81) that closes itself within
		// about 2 s and leaves the subject unchanged.
		list.performItemClick(list.getChildAt(2), 2, 2); // Level-2: not usable
		CustomDialogActivity hint = open(d, CustomDialogActivity.class, 81).get();
		assertNotNull(hint.findViewById(R.id.home_hint_image));
		settle(2100);
		assertTrue(hint.isFinishing());
		assertEquals("258", UserInfo.getInstance().getSubjectId());
	}

	@Test
	public void dailySignInOnceADay() throws Exception {
		State.User u = learner();
		Activity h = home().get();
		h.findViewById(R.id.home_signin).performClick();
		settle(500);
		assertEquals("签到成功", toast());
		assertEquals("2", signCount(h));
		// After signing in, the flipper shows its second child.
		assertEquals(1, ((ViewFlipper) h.findViewById(R.id.home_signin).findViewById(R.id.wing_flipper)).getDisplayedChild());
		assertEquals(2, u.signDays.size());
		// The first sign-in of the day grants exactly one coupon.
		assertEquals(1, u.coupons.length());

		h.findViewById(R.id.home_signin).performClick();
		settle(300);
		// A second tap on the same day only shows a toast and adds no sign-in day.
		assertEquals(h.getString(R.string.you_have_signed), toast());
		assertEquals(2, u.signDays.size());
	}

	@Test
	public void popupAdOpensItsPage() throws Exception {
		Activity h = home().get();
		// The popup ad dialog has KEY 4; settle gives it time to load, and then a tap on its image
		// opens the ad page and closes the dialog.
		CustomDialogActivity ad = open(h, CustomDialogActivity.class, 4).get();
		settle(1200);
		ad.findViewById(R.id.ad_img).performClick();
		Intent web = started(ad, WebViewActivity.class, -1);
		// The expected ad link is page/ad2 under the base URL of the running server.
		assertEquals(TestServer.start().url() + "page/ad2", web.getStringExtra(WebViewActivity.KEY_URL));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void drawerHeaderShowsUserAndOpensAccount() throws Exception {
		ActivityController<HomeActivity> c = home();
		HomeActivity h = c.get();
		// A guest sees the login prompt and a tap opens the login page (KEY 1); once the user is
		// signed in, the same tap opens account info (KEY 20).
		assertEquals(h.getString(R.string.ac_hi_login), text(h, R.id.usernameText));
		h.findViewById(R.id.userInfoLayout).performClick();
		started(h, AccountActivity.class, 1);

		TestServer.login("13800000102", "123456", "小红");
		// Pausing and resuming makes the drawer read the user again.
		c.pause().resume();
		settle(300);
		assertEquals("小红", text(h, R.id.usernameText));
		h.findViewById(R.id.userInfoLayout).performClick();
		started(h, AccountActivity.class, 20);
	}

	@Test
	public void drawerMenuOpensAreas() throws Exception {
		HomeActivity h = home().get();
		ListView menu = (ListView) h.findViewById(R.id.slideMenuListView);
		// Menu item 0 opens the live area, item 1 sends a guest to the login page, and item 7
		// opens settings.
		menu.performItemClick(null, 0, 0);
		started(h, ZhiboActivity.class, 1);
		menu.performItemClick(null, 1, 1); // my records need a login
		started(h, AccountActivity.class, 1);
		menu.performItemClick(null, 7, 7);
		SettingsActivity s = open(h, SettingsActivity.class, 1).get();
		assertFalse(s.isFinishing());
	}

	@Test
	public void moreAppsAndRating() throws Exception {
		HomeActivity h = home().get();
		h.findViewById(R.id.home_tv_more_function).performClick();
		settle(600);
		Intent web = started(h, WebViewActivity.class, -1);
		assertEquals(TestServer.start().url() + "page/apps", web.getStringExtra(WebViewActivity.KEY_URL));

		h.findViewById(R.id.home_tv_comment).performClick();
		Intent market = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rating opens the store page of the app's own package.
		assertEquals(Uri.parse("market://details?id=com.ixberix.tiku.cfa"), market.getData());
	}

	@Test
	public void doubleBackExits() throws Exception {
		HomeActivity h = home().get();
		// The first back press only shows a toast; the second one finishes the screen.
		h.onBackPressed();
		assertEquals(h.getString(R.string.click_again_toexit), toast());
		assertFalse(h.isFinishing());
		h.onBackPressed();
		assertTrue(h.isFinishing());
	}

	@Test
	public void newVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// The seed version is raised to offer an update and is restored in finally, because later
		// tests share the seed.
		JSONObject v = st.seed.getJSONObject("version");
		try {
			v.put("appVersion", 111).put("vtitle", "3.0.0.2");
			// as the splash does
			RequestManager.getInstance().setContext(app).checkVersion();
			// Waits up to 5 s for the version request thread, so updateAvailable is set before the
			// home screen opens.
			RequestManager.getInstance().versionRequest.join(5000);
			settle(100);
			assertTrue(RequestManager.getInstance().updateAvailable);

			HomeActivity h = home().get();
			// With an update available, the home screen opens the update dialog (KEY 80).
			CustomDialogActivity d = open(h, CustomDialogActivity.class, 80).get();
			ViewFlipper flipper = (ViewFlipper) d.findViewById(R.id.viewFlipper_update);
			assertEquals("3.0.0.2", text(flipper.getCurrentView(), R.id.tv_title));
			flipper.getCurrentView().findViewById(R.id.btn_done).performClick(); // update now
			// Polls in 50 ms settles, up to 100 times, until the download reaches child 3, the
			// finished view.
			for (int n = 0; n < 100 && flipper.getDisplayedChild() != 3; n++)
				settle(50);
			assertEquals(3, flipper.getDisplayedChild());
			File apk = new File(FileUtils.getDiskCacheDir(d, "apk"), "kuaiJi.apk");
			// The downloaded file must match the server's app.apk byte for byte.
			assertArrayEquals(st.files.get("app.apk"), Files.readAllBytes(apk.toPath()));

			flipper.getCurrentView().findViewById(R.id.btn_done).performClick(); // install
			Intent install = shadowOf(d).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(apk), install.getData());
		} finally {
			v.put("appVersion", 110).put("vtitle", "3.0.0.1");
		}
	}

	@Test
	public void pushClickOpensItsPage() throws Exception {
		UMessage m = new UMessage();
		// The handler must tolerate the leading spaces in the activity name and in the ID: " 1"
		// has to open item "1".
		m.activity = " " + IndexActivity.class.getName();
		m.extra = new HashMap<>();
		m.extra.put("KEY", "3");
		m.extra.put("TITLE", "CFA考试报名时间公布");
		m.extra.put("ID", " 1");
		new NotificationClickHandler().openActivity(app, m);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getShortExtra("KEY", (short) 0));
		// The item to open is left in SharedState before the page starts, and the page then loads
		// the item's title from the server.
		assertEquals("1", ((ZixunItem) SharedState.openedZixun).getId());
		IndexActivity page = Robolectric.buildActivity(IndexActivity.class, i).setup().visible().get();
		settle(600);
		assertEquals("CFA考试报名时间公布", text(page, R.id.detailTitle));

		m = new UMessage();
		m.url = TestServer.start().url() + "page/msg1";
		new NotificationClickHandler().openUrl(app, m);
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(m.url, i.getStringExtra(WebViewActivity.KEY_URL));
	}

	@Test
	public void deepLinkOpensItsTarget() throws Exception {
		// The link must resolve through the manifest to the dispatch activity, which then opens
		// TikuActivity with KEY 5 and finishes.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tikucfa://app/tiku?key=5"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(DispatchActivity.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// resolveActivity only checks the filter; the class is set explicitly so that Robolectric
		// can build the activity from this intent.
		link.setClassName(app, DispatchActivity.class.getName());
		DispatchActivity d = Robolectric.buildActivity(DispatchActivity.class, link).setup().get();
		started(d, TikuActivity.class, 5);
		assertTrue(d.isFinishing());
	}

	@Test
	public void onlineHeartbeatReachesStatisticsEndpoint() throws Exception {
		// a signed-in user at process start: the application posts the statistics base info
		learner();
		// Saving the user and then calling onCreate again plays out a process start with a user
		// already signed in.
		UserInfo.getInstance().saveUser(app);
		app.onCreate();
		// the app's process in the foreground, as while a screen shows
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), null);
		proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(proc));
		// the application was created before this class started the server: point the beat at it
		StatisticManager.setEnvironment(StatisticManager.getEnvironment());
		// The count is taken first, because onCreate may already have posted records.
		int before = st.stats.size();
		// the scan tick starts the 15-s beat, the next tick of each timer sends one
		for (int round = 0; round < 2; round++)
			for (TimerScheduler.TaskCallback cb : timerCallbacks())
				cb.run();
		// Waits up to 100 settles of 50 ms for a new record to arrive after the callbacks were run
		// by hand.
		for (int n = 0; n < 100 && st.stats.size() == before; n++)
			settle(50);
		assertTrue(st.stats.size() > before);
		JSONObject beat = st.stats.get(st.stats.size() - 1);
		// The latest record must carry the signed-in student id as a JSON string.
		assertTrue(beat.toString(), beat.toString().contains("\"student_id\":\"" + UserInfo.getInstance().getStudentId() + "\""));
	}

	/** The callbacks of TimerScheduler's running timers (their java.util.Timer threads fire in real time). */
	private static List<TimerScheduler.TaskCallback> timerCallbacks() throws Exception {
		// Reads TimerScheduler's private static tasks map by reflection and collects the private
		// callback field of each holder in it.
		Field f = TimerScheduler.class.getDeclaredField("tasks");
		f.setAccessible(true);
		List<TimerScheduler.TaskCallback> out = new ArrayList<>();
		for (Object holder : ((Map<?, ?>) f.get(null)).values()) {
			Field cb = holder.getClass().getDeclaredField("callback");
			cb.setAccessible(true);
			out.add((TimerScheduler.TaskCallback) cb.get(holder));
		}
		return out;
	}
}
