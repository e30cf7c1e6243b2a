/*
 * Base for screens that show a video strip above subclass content and can switch the strip to
 * landscape full screen. Subclasses supply the content fragment, an action for failed playback
 * and, optionally, a banner background. onCreate builds the VideoControlView, sizes the strip and
 * adds the fragment. Player action codes and the back key go through toggleFullScreen, which
 * changes the strip's layout params, the window's full-screen state, the title visibility and the
 * requested orientation together, with fullScreen recording the current state.
 */
package com.belrefen.media.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrefen.common.base.BaseActivity;
import com.belrefen.media.R;
import com.belrefen.media.VideoControlView;
import com.belrefen.util.codec.WindowUtil;
import com.belrefen.util.ui.swipe.ActionListener;

public abstract class SmallMediaPlayActivity extends BaseActivity implements
		ActionListener, Runnable {

	public abstract void onMenuAction();

	/**
	 * Called after the content fragment is added and before the commit, so a subclass can add more
	 * operations to the open transaction field.
	 */
	public void onContentReady() {
	}

	public int getBackgroundRes() {
		return R.drawable.gen_bg_default;
	}

	protected FrameLayout titleView;

	protected FragmentTransaction transaction;

	private VideoControlView player;

	/**
	 * Records which layout toggleFullScreen last applied; the back key and ACTION_BACK use it to
	 * leave full screen before finishing.
	 */
	private boolean fullScreen = false;

	private boolean needsResume;

	private android.widget.LinearLayout.LayoutParams portraitParams;

	private android.widget.LinearLayout.LayoutParams fullParams;

	private View videoArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.media_video_group);
		videoArea = findViewById(R.id.gp_videoarea);
		player = new VideoControlView(videoArea, false, false);
		player.setListener(this);
		int bgRes = getBackgroundRes();
		player.setBannerImage(bgRes);
		if (player != null) {
			player.setFullScreenIcon(fullScreen);
		}

		int w = this.getResources().getDisplayMetrics().widthPixels;
		// The height gives a 16:9 strip at full screen width; a 1080-pixel-wide display gives 1080
		// * 9 / 16 = 607 by integer division.
		portraitParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, w * 9 / 16);
		fullParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleView = (FrameLayout) findViewById(R.id.media_fm_title);

		// The fragment goes into media_fm_other, and the transaction stays reachable through the
		// protected field until the commit.
		transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.media_fm_other,
				createContentFragment());
		onContentReady();
		transaction
				.commit();

	}

	public abstract Fragment createContentFragment();

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Final, so every subclass pauses playback whenever the activity pauses.
	 */
	@Override
	final protected void onPause() {
		super.onPause();
		if (player != null) {
			player.pausePlayback();
		}
	}

	@Override
	public final void onBackPressed() {
		if (fullScreen)
			toggleFullScreen();
		else
			super.onBackPressed();
	}

	/**
	 * Stops the player when BaseActivity releases resources.
	 */
	@Override
	protected void releaseResources() {
		super.releaseResources();
		if (player != null) {
			player.stopPlayback();
		}
	}

	// action codes are sent by the video control view
	@Override
	public void onAction(View target, int action) {
		switch (action) {
		case VideoControlView.ACTION_SCREEN:
			toggleFullScreen();
			break;
		case VideoControlView.ACTION_BACK:
			if (fullScreen)
				toggleFullScreen();
			else
				finish();
			break;
		// Retry only leaves full screen; the retry itself is not handled here.
		case VideoControlView.ACTION_RETRY:
			if (fullScreen)
				toggleFullScreen();
			break;
		// A playback failure is handed to the subclass through onMenuAction.
		case VideoControlView.ACTION_PLAY_FAIL:
			onMenuAction();
			break;
		}
	}

	private void toggleFullScreen() {
		int orientation;
		int ori = getRequestedOrientation();
		// A portrait or sensor-portrait request switches to sensor landscape; any other requested
		// orientation takes the portrait branch.
		if (ori == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			videoArea.setLayoutParams(fullParams);
			WindowUtil.setFullScreen(this, true);
			fullScreen = true;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			videoArea.setLayoutParams(portraitParams);
			WindowUtil.setFullScreen(this, false);
			fullScreen = false;
		}
		if (player != null) {
			player.setFullScreenIcon(fullScreen);
		}
		// The orientation is requested last, after the layout, window and title already match the
		// new state.
		setTitleHidden(fullScreen);
		setRequestedOrientation(orientation);
	}

	@Override
	public void run() {
		if (needsResume) {
			needsResume = false;
			player.resumeMedia();
		}
	}

	private void setTitleHidden(boolean hidden) {
		if (player != null) {
			// Controls are hidden on each toggle before the title bar's visibility changes.
			player.showControls(false);
		}
		if (hidden)
			titleView.setVisibility(View.GONE);
		else
			titleView.setVisibility(View.VISIBLE);
	}

}
