/*
 * Drives the account pages (login, registration, password recovery, account info, profile, city
 * and avatar) through their real views under Robolectric, against an in-process API server whose
 * State the tests seed and read directly. Each test starts as a guest with a fresh host activity,
 * opens pages as the app does, and then builds each next started page by hand from its recorded
 * intent. SMS codes are taken from the server's record instead of a message. Every click is
 * followed by settle before any check is made.
 */
package com.belrefen.account;

import static com.belrefen.tiku.TikuPages.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.session.UserStore;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import localserver.AccountActs;
import localserver.State;
import localserver.TestServer;

/**
 * The account pages as the app opens them (AccountActivity.start), driven through their views
 * against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static {
		// The server is started in the static block so that it already runs when the instance
		// fields below read its state.
		TestServer.start();
	}

	/**
	 * This is the server's own state, so users created here are visible to the API calls and users
	 * made through the pages are visible here.
	 */
	private final State st = TestServer.state();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private Activity host;

	@Before
	public void loggedOut() {
		// Clears the signed-in user so that each test begins logged out; each test also uses its
		// own phone number.
		UserInfo.getInstance().clearUser(ctx);
		host = Robolectric.setupActivity(Activity.class);
	}

	/** Starts the page as the app does from the given activity and returns it created and resumed. */
	private AccountActivity open(Activity from, short key) {
		AccountActivity.start(from, key);
		return next(from);
	}

	/** The AccountActivity the given one started last. */
	private AccountActivity next(Activity from) {
		// getNextStartedActivity takes the next intent off the shadow's queue, and the assert
		// fails as soon as some other screen was started instead.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), i.getComponent().getClassName());
		// setup takes the page through create, start and resume, so its views are ready to use.
		return Robolectric.buildActivity(AccountActivity.class, i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) throws Exception {
		// performClick returns false when the view has no click listener, so the assert catches a
		// button that is wired to nothing.
		assertTrue(a.findViewById(id).performClick());
		settle();
	}

	/** The code the server recorded for the phone. */
	private static String smsCode(String phone) {
		// Scans every code the server recorded and returns the first one for the phone, or null
		// when no code was sent to it.
		for (AccountActs.SmsCode c : AccountActs.codes.values())
			if (c.phone.equals(phone))
				return c.code;
		return null;
	}

	@Test
	public void registerWithCode() throws Exception {
		// The login page's controller is kept so that its lifecycle can be driven later in this
		// test.
		AccountActivity.start(host, AccountActivity.PAGE_LOGIN);
		ActivityController<AccountActivity> login = Robolectric.buildActivity(AccountActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		click(login.get(), R.id.ac_login_register);
		// The login page is paused, as it would be under the register page, and then the register
		// page it started is built.
		AccountActivity a = next(login.pause().get());
		type(a, R.id.ac_reg_phone, "13900000001");
		click(a, R.id.ac_reg_get_code);
		type(a, R.id.ac_reg_code, smsCode("13900000001"));
		type(a, R.id.ac_reg_username, "alice");
		type(a, R.id.ac_reg_password, "secret1");
		click(a, R.id.ac_reg_btn);

		// Registration must have stored the password, signed the user in as the new student, and
		// saved the nickname in the store.
		State.User u = st.findUserByPhone("13900000001");
		assertEquals("secret1", u.password);
		assertEquals(u.studentId, UserInfo.getInstance().getStudentId());
		assertTrue(UserInfo.getInstance().isLoggedIn());
		assertEquals("alice", UserStore.loadUser(ctx).getNickname());
		// the profile page over the gift page
		assertEquals(AccountActivity.PAGE_PROFILE, next(a).getIntent().getShortExtra("KEY", (short) 0));
		// next has already taken the profile page's intent off the queue, so the next intent is
		// the gift web page.
		Intent gift = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), gift.getComponent().getClassName());
		assertTrue(gift.getStringExtra(WebViewActivity.KEY_URL).endsWith("page/gift"));
		assertTrue(a.isFinishing());
		// back under the profile page, the login page closes: the user is signed in
		assertFalse(login.get().isFinishing());
		login.resume();
		assertTrue(login.get().isFinishing());
	}

	@Test
	public void registerRefusesAWrongCode() throws Exception {
		AccountActivity a = open(host, AccountActivity.PAGE_REGISTER);
		type(a, R.id.ac_reg_phone, "13900000002");
		click(a, R.id.ac_reg_get_code);
		// A stray leading character makes the entered code differ from the recorded one.
		type(a, R.id.ac_reg_code, "x" + smsCode("13900000002"));
		type(a, R.id.ac_reg_username, "bob");
		type(a, R.id.ac_reg_password, "secret1");
		click(a, R.id.ac_reg_btn);

		// The refusal shows only as a toast: no user exists for the phone and nobody is signed in.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(st.findUserByPhone("13900000002"));
		assertFalse(UserInfo.getInstance().isLoggedIn());
	}

	@Test
	public void logInAndOut() throws Exception {
		// createUser seeds the user straight into the server state, without going through
		// registration.
		State.User u = st.createUser("13900000003", "pw3333", "carol");
		AccountActivity a = open(host, AccountActivity.PAGE_LOGIN);
		type(a, R.id.ac_login_account, "13900000003");
		type(a, R.id.ac_login_password, "pw3333");
		click(a, R.id.ac_login_btn);

		assertTrue(a.isFinishing());
		assertEquals(u.studentId, UserInfo.getInstance().getStudentId());
		// userOf maps the stored student id and session id back to a server user, which proves the
		// session saved on the client is the one the server issued.
		assertEquals(u, st.userOf("" + u.studentId, UserStore.loadUser(ctx).getSessionId()));

		AccountActivity info = open(host, AccountActivity.PAGE_ACCOUNT_INFO);
		assertEquals("carol", ((EditText) info.findViewById(R.id.ac_info_nickname)).getText().toString());
		// Logging out finishes the page and also removes the stored user, not only the one in
		// memory.
		click(info, R.id.ac_info_logout);
		assertTrue(info.isFinishing());
		assertFalse(UserInfo.getInstance().isLoggedIn());
		assertNull(UserStore.loadUser(ctx));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		st.createUser("13900000004", "right44", "dave");
		AccountActivity a = open(host, AccountActivity.PAGE_LOGIN);
		type(a, R.id.ac_login_account, "13900000004");
		type(a, R.id.ac_login_password, "wrong44");
		click(a, R.id.ac_login_btn);

		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertFalse(UserInfo.getInstance().isLoggedIn());
	}

	@Test
	public void otherPlatformLogin() throws Exception {
		AccountActivity a = open(host, AccountActivity.PAGE_LOGIN);
		// The third-party button signs in without any typed input; the server creates a user and
		// marks it in its props.
		click(a, R.id.ac_login_qq);

		assertTrue(a.isFinishing());
		// The created user is looked up by the student id that the client now holds.
		State.User u = st.users.get(UserInfo.getInstance().getStudentId());
		assertTrue(u.props.optBoolean("open_2_local-qq"));
		assertEquals("QQ用户", UserInfo.getInstance().getNickname());
	}

	@Test
	public void passwordRecovery() throws Exception {
		State.User u = st.createUser("13900000005", "forgot5", "erin");
		AccountActivity login = open(host, AccountActivity.PAGE_LOGIN);
		click(login, R.id.ac_login_forgot);
		AccountActivity forgot = next(login);
		type(forgot, R.id.ac_forgot_phone, "13900000005");
		click(forgot, R.id.ac_forgot_next);

		// The verify page's hint must name the phone that the code was sent to.
		AccountActivity verify = next(forgot);
		assertTrue(((TextView) verify.findViewById(R.id.ac_verify_hint)).getText().toString().contains("13900000005"));
		type(verify, R.id.ac_verify_code, smsCode("13900000005"));
		click(verify, R.id.ac_verify_next);

		AccountActivity reset = next(verify);
		// When it is reached from recovery, the reset page hides the old-password field.
		assertEquals(View.GONE, reset.findViewById(R.id.ac_pwd_old).getVisibility());
		type(reset, R.id.ac_pwd_new, "remembered5");
		type(reset, R.id.ac_pwd_confirm, "remembered5");
		click(reset, R.id.ac_pwd_submit);
		assertTrue(reset.isFinishing());
		assertEquals("remembered5", u.password);

		// The original login page is still open under the recovery pages, and it must now accept
		// the new password.
		type(login, R.id.ac_login_account, "13900000005");
		type(login, R.id.ac_login_password, "remembered5");
		click(login, R.id.ac_login_btn);
		assertEquals(u.studentId, UserInfo.getInstance().getStudentId());
	}

	@Test
	public void newPhoneBindsAfterLeavingForTheCode() throws Exception {
		// TestServer.login seeds the user and signs them in in one step.
		State.User u = TestServer.login("13900000007", "pw7777", "gina");
		AccountActivity.start(host, AccountActivity.PAGE_ACCOUNT_INFO);
		ActivityController<AccountActivity> info = Robolectric.buildActivity(AccountActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		type(info.get(), R.id.ac_info_phone, "13900000017");
		click(info.get(), R.id.ac_info_get_code);
		// the user reads the message in another app and comes back
		info.pause().stop().restart().resume();
		type(info.get(), R.id.ac_info_code, smsCode("13900000017"));
		click(info.get(), R.id.ac_info_phone_save);
		assertEquals("13900000017", u.phone);
		assertEquals("13900000017", UserInfo.getInstance().getPhone());
	}

	@Test
	public void profileFieldsSurviveAUserStoreRestart() throws Exception {
		State.User u = st.createUser("13900000006", "pw6666", "frank");
		AccountActivity login = open(host, AccountActivity.PAGE_LOGIN);
		type(login, R.id.ac_login_account, "13900000006");
		type(login, R.id.ac_login_password, "pw6666");
		click(login, R.id.ac_login_btn);

		AccountActivity profile = open(host, AccountActivity.PAGE_PROFILE);
		((Spinner) profile.findViewById(R.id.ac_profile_work)).setSelection(1);
		((Spinner) profile.findViewById(R.id.ac_profile_time)).setSelection(2);
		type(profile, R.id.ac_profile_city, "深圳");
		click(profile, R.id.ac_profile_submit);
		// Spinner positions start at 0, while the stored values are one higher: position 1 saves
		// workstatus 2 and position 2 saves time_type 3.
		assertEquals(2, u.props.getInt("workstatus"));
		assertEquals(3, u.props.getInt("time_type"));
		assertEquals("深圳", u.city);

		AccountActivity info = open(host, AccountActivity.PAGE_ACCOUNT_INFO);
		type(info, R.id.ac_info_nickname, "小方");
		click(info, R.id.ac_info_nickname_save);
		click(info, R.id.ac_info_city);
		AccountActivity city = next(info);
		ListView list = (ListView) city.findViewById(R.id.ac_city_list);
		// Position 1 is the second city in the list; the check further down expects 上海 to be saved
		// from it.
		list.performItemClick(null, 1, 1);
		settle();
		assertTrue(city.isFinishing());

		click(info, R.id.ac_info_avatar);
		AccountActivity avatar = next(info);
		click(avatar, R.id.ac_avatar_camera);
		Intent camera = shadowOf(avatar).getNextStartedActivityForResult().intent;
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, photo);
		settle();
		assertTrue(avatar.isFinishing());
		// The avatar URL holds the uploaded file's key after "cdn/", and +4 skips those four
		// characters: ".../cdn/abc.png" gives "abc.png", which must exist in the server's files.
		assertNotNull(st.files.get(u.img.substring(u.img.indexOf("cdn/") + 4)));

		assertEquals("小方", u.nickname);
		assertEquals("上海", u.city);
		// a restart: the user comes back from the store only
		UserInfo.getInstance().setNickname("");
		UserInfo.getInstance().setCity("");
		UserInfo.getInstance().setAvatar("");
		// Because the three fields were blanked first, the checks below pass only if restoreUser
		// reads them back.
		UserInfo.getInstance().restoreUser(ctx);
		assertEquals(u.img, UserInfo.getInstance().getAvatar());
		// The info page reads the nickname and city after the restore, so both edits must have
		// reached the store.
		AccountActivity again = open(host, AccountActivity.PAGE_ACCOUNT_INFO);
		assertEquals("小方", ((EditText) again.findViewById(R.id.ac_info_nickname)).getText().toString());
		assertEquals("上海", ((TextView) again.findViewById(R.id.ac_info_city)).getText().toString());
	}
}
