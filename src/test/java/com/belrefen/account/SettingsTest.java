/*
 * Opens the settings page from a bare activity and checks, through its views, the push switch
 * preference, the cache size label and cache clearing, the about page, logout, and the update
 * check. The update check is run against the local server and again with that server stopped, to
 * see the failure message.
 */
package com.belrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.util.FileUtils;
import com.belrefen.common.util.PrefUtil;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.SettingsActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localserver.ApiServer;
import localserver.TestServer;

/**
 * The settings pages as the drawer opens them (SettingsActivity.start).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static {
		TestServer.start();
	}

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Starts the page the way the drawer does, then builds and sets up the activity from the
	 * recorded intent.
	 */
	private static SettingsActivity open(Activity from, short key) {
		SettingsActivity.start(from, key);
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
	}

	@Test
	public void pushSwitchCacheAboutAndLogout() throws Exception {
		TestServer.login("13900000011", "pw1111", "gina");
		// A file of 4096 bytes in the image cache directory should make the size label contain
		// "4.0", since 4096 bytes is 4.0 KB.
		File cached = new File(FileUtils.getDiskCacheDir(ctx, "glide"), "a.0");
		FileUtils.writeBytesFile(cached, new byte[4096]);
		SettingsActivity a = open(Robolectric.setupActivity(Activity.class), SettingsActivity.PAGE_SETTINGS);

		CheckBox push = (CheckBox) a.findViewById(R.id.st_push_switch);
		assertTrue(push.isChecked());
		push.performClick();
		// The switch starts checked, so one click must write false; the default of true passed
		// here makes a missing write fail the check.
		assertFalse(PrefUtil.getBoolean(ctx, PrefUtil.KEY_OPEN_PUSH, true));

		TextView cache = (TextView) a.findViewById(R.id.st_cache_size);
		assertTrue(cache.getText().toString(), cache.getText().toString().contains("4.0"));
		a.findViewById(R.id.st_cache_layout).performClick();
		assertFalse(cached.exists());
		// After clearing, the file is gone and the label shows the same format string filled with
		// "0".
		assertEquals(a.getString(R.string.st_cache_size, "0"), cache.getText().toString());

		a.findViewById(R.id.st_about).performClick();
		SettingsActivity about = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("版本 3.0.0.1", ((TextView) about.findViewById(R.id.st_about_version)).getText().toString());

		a.findViewById(R.id.st_logout).performClick();
		assertFalse(UserInfo.getInstance().isLoggedIn());
		assertTrue(a.isFinishing());
	}

	@Test
	public void updateCheckSaysLatestOrThatItFailed() throws Exception {
		SettingsActivity a = open(Robolectric.setupActivity(Activity.class), SettingsActivity.PAGE_SETTINGS);
		assertEquals("当前已是最新版本", checkForUpdate(a));
		// The server returned here is stopped so that the request fails, and it is restarted on
		// the same port in finally so that later tests still reach it.
		ApiServer server = TestServer.start();
		int port = new java.net.URI(server.url()).getPort();
		server.stop();
		try {
			assertEquals("网络连接失败，请稍后重试", checkForUpdate(a));
		} finally {
			server.start(port);
		}
	}

	/** Taps the update check and returns the toast it ends with. */
	private static String checkForUpdate(SettingsActivity a) throws Exception {
		ShadowToast.reset();
		a.findViewById(R.id.st_update).performClick();
		// Polls up to 500 times at 20 ms each, about 10 s, running the main looper every time so
		// that a toast posted from the request can appear; returns null if no toast came.
		for (int n = 0; n < 500 && ShadowToast.getTextOfLatestToast() == null; n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
