/*
 * Robolectric tests of FullScreenMediaActivity playback and of the reading page's screen toggle.
 * Before each test a user logs in, every fake MediaPlayer is given a 60-second duration, and each
 * created player's shadow is appended to players, so the last entry is the current one. Playback
 * is set up by writing the playlist straight into the PlayerManager singleton before the launch,
 * and the shared controller is reset first. settle advances the main looper in small steps while
 * also sleeping, so the key request and the proxy thread get real time to run. The encrypted-video
 * test connects to the proxy's port itself to check the decrypted bytes and Range handling.
 */
package com.belrefen.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.media.control.AbsVideoPlayerController;
import com.belrefen.media.player.PlaybackState;
import com.ixberix.tiku.cfa.ReadingDetialsMediaActivty;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import localserver.State;
import localserver.TestServer;

/**
 * Video playback as the app starts it: a playlist in PlayerManager, then the full-screen player.
 * An encrypted course video gets its key from the server and plays through the local proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
	static {
		TestServer.start();
	}

	/**
	 * Filled in creation order by the create listener; each test reads its latest entry.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private State.User user;

	@Before
	public void setUp() {
		// MediaInfo(duration, preparationDelay): 60000 ms long, prepared with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		user = TestServer.login("13800000011", "pw1234", "看视频");
		// The controller is a singleton, so playUrl and useProxy from an earlier test would
		// otherwise leak in.
		AbsVideoPlayerController.getPlayerCtrl().reset();
	}

	/** A keyed course video, as a playlist entry of a bought course. */
	private static void playList() {
		MediaItem item = new MediaItem();
		item.setName("道德准则串讲");
		item.setPath("video/course_2_enc.mp4");
		// Set with encType 1 so the player must fetch a key before it can play this path.
		item.setAltUrl("course_2");
		item.setEncType(1);
		item.setPlayPosition(1);
		List<MediaItem> list = new ArrayList<>();
		list.add(item);
		PlayerManager.getInstance().mPlayList = list;
		// The playlist is assigned directly, so the index has to be set here as well.
		PlayerManager.getInstance().setPlayIndex(0);
	}

	private static void settle(long millis) throws Exception {
		// Each step idles 50 ms of looper time and sleeps 15 ms; settle(3000) is 60 steps, about
		// 0.9 s of real time.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(15);
		}
	}

	@Test
	public void encryptedVideoPlaysThroughProxyAndPauses() throws Exception {
		// The server hands out the course key only for a bought course.
		user.bought.add("course:2");
		playList();
		Activity from = Robolectric.setupActivity(Activity.class);
		FullScreenMediaActivity.launch(FullScreenMediaActivity.MODE_FULL_AUTO, from);
		Intent i = shadowOf(from).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<FullScreenMediaActivity> ac =
				Robolectric.buildActivity(FullScreenMediaActivity.class, i).setup();
		FullScreenMediaActivity a = ac.get();
		settle(3000);

		// the key was fetched and the player prepared on the proxy's local URL
		PlaybackState ctrl = AbsVideoPlayerController.getPlayerCtrl();
		assertTrue(ctrl.useProxy);
		// The assert message prints the actual playUrl when it does not match.
		assertTrue(ctrl.playUrl, ctrl.playUrl.startsWith("http://127.0.0.1:" + ctrl.localPort + "/video.mp4"));
		ShadowMediaPlayer shadow = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(ctrl.playUrl), shadow.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());

		// the proxy serves the decrypted bytes: the plain file
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ctrl.localPort + "/video.mp4").openConnection();
		// An open range asks for the whole file and gets a 206 partial-content answer.
		c.setRequestProperty("Range", "bytes=0-");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
		assertEquals(206, c.getResponseCode());
		byte[] plain = TestServer.state().files.get("video/course_2.mp4");
		// The stored file is encrypted, so matching the plain file below shows the proxy decrypted
		// it.
		assertFalse(java.util.Arrays.equals(plain, TestServer.state().files.get("video/course_2_enc.mp4")));
		assertArrayEquals(plain, out.toByteArray());
		// a range header in lower case, of four bytes, gets just that slice
		c = (HttpURLConnection) new URL("http://127.0.0.1:" + ctrl.localPort + "/video.mp4").openConnection();
		// Lower-case header name; bytes 100 to 103 are inclusive, four bytes, which
		// copyOfRange(100, 104) matches with its exclusive end.
		c.setRequestProperty("range", "bytes=100-103");
		assertEquals(4, c.getContentLength());
		try (InputStream in = c.getInputStream()) {
			assertArrayEquals(Arrays.copyOfRange(plain, 100, 104), in.readNBytes(4));
		}

		// the play button pauses and resumes
		ImageView play = (ImageView) a.findViewById(R.id.btn_play);
		play.performClick();
		settle(300);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
		// The button shows the play icon while paused and the stop icon while playing.
		assertEquals(R.drawable.media_ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		settle(300);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertEquals(R.drawable.media_ic_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		ac.pause().stop().destroy();
	}

	/** A question's plain video, full screen, as TikuActivity's event 133 starts it. */
	private static ActivityController<FullScreenMediaActivity> playQuestionVideo(String vid) {
		MediaItem item = new MediaItem();
		item.setPath(vid);
		// No setPlayIndex call here; the playlist holds a single item.
		item.setPlayPosition(2);
		PlayerManager.getInstance().mPlayList = new ArrayList<>(Arrays.asList(item));
		Activity from = Robolectric.setupActivity(Activity.class);
		FullScreenMediaActivity.launch(FullScreenMediaActivity.MODE_FULL_AUTO, from);
		return Robolectric.buildActivity(FullScreenMediaActivity.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Reopened after a pause, the same video resumes where it was; another one starts at 0. */
	@Test
	public void sameVideoResumesAnotherStartsAtZero() throws Exception {
		ActivityController<FullScreenMediaActivity> ac = playQuestionVideo("video/q_3.mp4");
		settle(3000);
		ac.get().findViewById(R.id.btn_play).performClick();
		settle(300);
		int paused = players.get(players.size() - 1).getCurrentPositionRaw();
		// After 3000 ms of looper time the fake player is past 2000 ms.
		assertTrue(paused > 2000);
		ac.pause().stop().destroy();

		ac = playQuestionVideo("video/q_3.mp4");
		settle(1500);
		// Reopening the same path starts at or after the paused position.
		assertTrue(players.get(players.size() - 1).getCurrentPositionRaw() >= paused);
		ac.pause().stop().destroy();

		ac = playQuestionVideo("video/q_101.mp4");
		settle(1500);
		// A different path starts below that position.
		assertTrue(players.get(players.size() - 1).getCurrentPositionRaw() < paused);
	}

	@Test
	public void keyIsRefusedForCourseNotBought() throws Exception {
		playList();
		Activity from = Robolectric.setupActivity(Activity.class);
		FullScreenMediaActivity.launch(FullScreenMediaActivity.MODE_FULL_AUTO, from);
		Robolectric.buildActivity(FullScreenMediaActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		settle(2000);
		// The key request is refused, so no player is ever created and playUrl stays null while
		// the playlist is kept.
		assertTrue(players.isEmpty());
		assertNotNull(PlayerManager.getInstance().mPlayList);
		assertNull(AbsVideoPlayerController.getPlayerCtrl().playUrl);
	}

	@Test
	public void screenButtonSwitchesFullScreen() {
		Activity from = Robolectric.setupActivity(Activity.class);
		ReadingDetialsMediaActivty.start(from);
		Activity a = Robolectric.buildActivity(ReadingDetialsMediaActivty.class, shadowOf(from).getNextStartedActivity())
				.create().get();
		// as the manifest starts the reading page
		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ImageView screen = (ImageView) a.findViewById(R.id.btn_screen);
		screen.performClick();
		// The first click asks for sensor landscape, hides the title bar and shows the full-screen
		// icon; the second reverses all three.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(android.view.View.GONE, a.findViewById(R.id.media_fm_title).getVisibility());
		assertEquals(R.drawable.media_ic_full_screen, shadowOf(screen.getDrawable()).getCreatedFromResId());
		screen.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.media_fm_title).getVisibility());
		assertEquals(R.drawable.media_ic_small_screen, shadowOf(screen.getDrawable()).getCreatedFromResId());
	}
}
