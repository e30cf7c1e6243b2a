/*
 * Plays video in a dedicated full-screen activity that keeps the screen on and hides the system
 * bars. launch passes a mode extra, and initPlayer reads it to build the VideoControlView. The
 * activity receives the player's action codes and posts itself as a Runnable on the video area,
 * where the needsResume and needsUiUpdate flags tell run what to do when it fires. In resume mode
 * it reattaches to playback held by the shared controller and finishes if none is active; in auto
 * mode it stops playback when destroyed.
 */
package com.belrefen.media.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrefen.media.R;
import com.belrefen.media.VideoControlView;
import com.belrefen.media.control.AbsVideoPlayerController;
import com.belrefen.util.ui.swipe.ActionListener;

public final class FullScreenMediaActivity extends Activity implements
		ActionListener, Runnable {

	private VideoControlView player;

	private View videoArea;

	public static final short MODE_FULL_AUTO = 0;

	public static final short MODE_FULL_RESUME = 1;

	/**
	 * Read from EXTRA_MODE in initPlayer; only MODE_FULL_RESUME and MODE_FULL_AUTO create a
	 * player.
	 */
	private short mode;

	/**
	 * Set by onAction just before finish, so the next onPause skips pausing and clears the flag.
	 */
	private boolean finishing;

	private boolean needsResume;

	private boolean needsUiUpdate;

	/**
	 * Stays false until the first onResume, so auto mode does not resume media on its initial
	 * start.
	 */
	private boolean started;

	public static final String EXTRA_MODE = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView, because Android
		// rejects a window feature requested after content is set.
		setupWindow();
		setContentView(R.layout.media_player_full);
		initPlayer();
	}

	private int sdkVersion;

	private void initPlayer() {
		Intent intent = getIntent();
		mode = intent.getShortExtra(EXTRA_MODE, MODE_FULL_AUTO);
		videoArea = findViewById(R.id.gp_videoarea);
		// Both modes pass true as the second flag and differ only in the third.
		switch (mode) {
		case MODE_FULL_RESUME:
			player = new VideoControlView(videoArea, true, false);
			player.setListener(this);
			break;
		case MODE_FULL_AUTO:
			player = new VideoControlView(videoArea, true, true);
			player.setListener(this);
			break;
		}
		sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion > 16)
			// layout behind the navigation and status bars
			videoArea
					.setSystemUiVisibility(0x0600);
		needsUiUpdate = true;
		// run fires after 255 ms, finds needsUiUpdate set and hides the system bars through
		// showSystemUi(false).
		videoArea.postDelayed(this, 255L);
	}

	public static final void launch(short mode, Activity caller) {
		Intent intent;
		intent = new Intent(caller, FullScreenMediaActivity.class);
		intent.putExtra(EXTRA_MODE, mode);
		caller.startActivity(intent);
	}

	private void setupWindow() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pwMg = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Nothing is resumed while the screen is off.
		if (pwMg.isScreenOn()) {
			switch (mode) {
			case MODE_FULL_RESUME:
				if (player != null) {
					// Resume mode needs playback already active in the shared controller; with
					// none active there is nothing to show, so the activity closes.
					if (AbsVideoPlayerController.getPlayerCtrl().isActive()) {
						player.setListener(this);
						needsResume = true;
						videoArea
								.postDelayed(this, 31L);
					} else
						finish();
				}
				break;
			case MODE_FULL_AUTO:
			default:
				// The first onResume after onCreate only sets started; later ones post run after
				// 31 ms so that it calls resumeMedia.
				if (videoArea != null && started) {
					needsResume = true;
					videoArea
							.postDelayed(
									this, 31L);
				}
				started = true;
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A pause caused by the activity finishing itself is skipped once, and the flag is reset
		// for the next pause.
		if (!finishing)
			player.pausePlayback();
		else
			finishing = false;
	}

	@Override
	public void onBackPressed() {
		if (!finishing)
			player.pausePlayback();
		super.onBackPressed();
	}

	protected void onDestroy() {
		// Only auto mode stops playback here; resume mode leaves it to whatever holds the shared
		// controller.
		if (mode == MODE_FULL_AUTO)
			player.stopPlayback();
		super.onDestroy();
	}

	// action codes are sent by the video control view
	@Override
	public void onAction(View target, int action) {
		switch (action) {
		// These three actions close the activity without onPause pausing playback.
		case VideoControlView.ACTION_SCREEN:
		case VideoControlView.ACTION_BACK:
		case VideoControlView.ACTION_RETRY:
			finishing = true;
			finish();
			break;
		// When the controls hide, the system bars show again, so they are hidden again after the
		// same 255 ms delay used at startup.
		case VideoControlView.ACTION_CONTROLS_HIDDEN:
			needsUiUpdate = true;
			videoArea.postDelayed(this, 255L);
			break;
		}
	}

	@Override
	public void run() {
		// Each flag is cleared before its action, so one post does its work once.
		if (needsResume) {
			needsResume = false;
			player.resumeMedia();
		}
		if (needsUiUpdate) {
			needsUiUpdate = false;
			showSystemUi(false);
		}
	}

	public final void showSystemUi(boolean visible) {
		if (sdkVersion > 16) {
			// 0x0607 additionally hides the navigation and status bars
			int uiOptions = visible ? 0x0600 : 0x0607;
			videoArea.setSystemUiVisibility(uiOptions);
		}
	}
}
