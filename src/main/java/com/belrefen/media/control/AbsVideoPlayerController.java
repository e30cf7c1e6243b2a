/*
 * Hosts a video player's views and drives them from player callbacks. bindViews looks up the
 * surface, host view, control bar, play button, progress bar and top bar through getViewResId,
 * registers this object as their listener, and asks the subclass for the player. run is posted on
 * the host view as a timer: it applies a pending control toggle or player init, then, while
 * playing, attaches and sizes the surface, syncs the progress bar, hides idle controls and reposts
 * itself. onStateChanged reacts to player events and records pause and stop positions in a static
 * PlaybackState shared by every instance; subclasses fill in the empty hooks.
 */
package com.belrefen.media.control;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belrefen.media.player.PlaybackState;
import com.belrefen.media.player.StateListener;
import com.belrefen.media.player.VideoPlayer;
import com.belrefen.util.ui.swipe.SwipeTouchListener;

/**
 * 作为Video播放器的UI容器
 */
public abstract class AbsVideoPlayerController implements View.OnClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, StateListener, Runnable {

	/** ui refresh signal*/
	protected static final int EVENT_START = 1, EVENT_COMPLETE = 2,
			EVENT_SEEK = 3, EVENT_PAUSE = 4, EVENT_STOP = 5, EVENT_RESUME = 6;

	/** touch event */
	public static final int TOUCH_TOGGLE_CONTROLS = 1, TOUCH_VOLUME_UP = 11,
			TOUCH_VOLUME_DOWN = 12;

	/**
	 * HIDE_DELAY_MS is the visible, non-seeking time run accumulates before hiding the controls;
	 * ANIM_DURATION_MS is the hide animation length, and showing uses half of it.
	 */
	private static final int HIDE_DELAY_MS = 3800, ANIM_DURATION_MS = 384;

	private static final int MODE_DEFAULT = 0, ORIENTATION_PORTRAIT = 1,
			ORIENTATION_LANDSCAPE = 2, ORIENTATION_AUTO = 3;

	/**
	 * The progress bar spans 0..MAX_PROGRESS, so one step is a thousandth of the duration;
	 * SEEK_STEP_MS is the first jump of a swipe seek, before the 1000 ms increments.
	 */
	private static final int MAX_PROGRESS = 1000, SEEK_STEP_MS = 5000;

	/**
	 * Static, so every controller in the process shares one state; getPlayerCtrl creates it
	 * lazily.
	 */
	private static       PlaybackState ctrl=null;

	/* views */
	protected SurfaceView surfaceView;
	/**
	 * Set only when a surface id is given; setSurface and fixDisplaySize both go through it.
	 */
	private SurfaceHolder surfaceHolder;
	/* player */
	protected VideoPlayer player;
	protected View rootView;

	/* control view */
	protected View controlBar;
	/** 顶部状态栏*/
	protected View topBar;
	protected ImageView playButton;

	private SeekBar progressBar;

	/** in millisecond */
	protected int currentPosition;
	/**
	 * True while the seek bar is dragged or a swipe seek is in progress; run keeps idleMillis at
	 * zero while it is set, so the controls stay visible.
	 */
	protected boolean seeking;
	/**
	 * Set during a swipe seek so run does not overwrite the previewed target with the player
	 * position.
	 */
	protected boolean isSeekPending;
	private TranslateAnimation[] animations;
	/**
	 * lastTickMillis marks the previous tick; idleMillis sums the time the controls have been
	 * visible without seeking.
	 */
	private long lastTickMillis, idleMillis;
	protected AudioManager audioManager;
	protected int maxVolume;

	/**
	 * When true, seek bar releases and seek gestures are ignored; bindViews clears it.
	 */
	protected boolean controlsLocked;

	/**
	 * One-shot flags consumed by the next run: a delayed single-tap toggle and a scheduled player
	 * init.
	 */
	private boolean pendingControlToggle, pendingInit;

	/**
	 * seekOffsetMs is the signed swipe offset from the current position; lastWidth and lastHeight
	 * hold the host size of the last fit; lastSecondaryProgress is the last buffer percent shown.
	 */
	private int seekOffsetMs, lastHeight, lastWidth, lastSecondaryProgress;
	/**
	 * Stays true until player.setSurface succeeds; run retries on each tick.
	 */
	private boolean needsSurfaceAttach;

	private SwipeTouchListener gestureHelper;
	 
	/**
	 * 获取共享的播放状态，首次调用时创建并重置
	 */
	public final static PlaybackState getPlayerCtrl(){
		// Created and reset once on first use; later calls return the same instance.
		if(null==ctrl){
			ctrl = new PlaybackState();
			ctrl.reset();
		}
		return ctrl;
	}

	@Override
	public final void onClick(View v) {
		System.err.println("AbsVideoPlayerCtrl onClick :: " + v.getId());
		// Compared by identity, so only the bound play button toggles playback and any other
		// registered view goes to onOtherClick.
		if (playButton == v) {
			switchPlayState();
		} else {
			onOtherClick(v);
		}
	}

	/**
	 * click on any view other than the play button
	 */
	protected void onOtherClick(View v) {

	}

	@Override
	public final void run() {
		// Set by a first tap in onTouch; getting here after the 207 ms delay means no second tap
		// came, so the control visibility is flipped.
		if (pendingControlToggle) {
			pendingControlToggle = false;
			showControls(controlBar.getVisibility() != View.VISIBLE);
		}
		if (pendingInit) {
			pendingInit = false;
			System.err.println("to init player");
			if (null != surfaceView)
				surfaceView.setVisibility(View.VISIBLE);
			// The order matters: init with this listener, hand over the shared PlaybackState, then
			// bind the surface; a false result from setSurface leaves needsSurfaceAttach set for
			// later ticks.
			player.init(this, rootView.getContext());
			player.setMediaItem(getPlayerCtrl());
			if (null != surfaceView) {
				needsSurfaceAttach = !player.setSurface(surfaceHolder);
			}
		}
		// Ticking continues only while playing with a known duration; otherwise the loop ends
		// without reposting until EVENT_START or switchPlayState posts it again.
		if (player.isPlaying() && player.getDuration() > 0) {
			if (null != surfaceView) {
				if (needsSurfaceAttach) {
					needsSurfaceAttach = !player.setSurface(surfaceHolder);
				}
				// Resizing waits for the surface to be attached, and fixDisplaySize returns early
				// unless the host size changed.
				if (!needsSurfaceAttach) {
					fixDisplaySize();
				}
			}

			currentPosition = player.getCurrentPosition();
			if (!isSeekPending) {
				updateProgress(player.getCurrentPosition());
			}
			onProgressTick();
			if (controlBar != null
					&& controlBar.getVisibility() == View.VISIBLE) {
				if (seeking) {
					idleMillis = 0;
				} else {
					// Each tick adds about 255 ms, so the controls hide after roughly 15 idle
					// ticks.
					idleMillis += System.currentTimeMillis() - lastTickMillis;
				}
				if (idleMillis >= HIDE_DELAY_MS) {
					showControls(false);
				}
			}
			// Buffer percent 0..100 is scaled by 10 into the bar range, e.g. 45% becomes 450; the
			// bar is updated only when the value changes.
			int tmp = player.getBufferPercent();
			if (tmp != lastSecondaryProgress) {
				lastSecondaryProgress = tmp;
				if (progressBar != null) {
					progressBar.setSecondaryProgress(player.getBufferPercent() * 10);
				}
			}
			lastTickMillis = System.currentTimeMillis();
			// Reposting here forms the roughly 255 ms refresh loop.
			rootView.postDelayed(this, 255);
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		System.err.println("onStopTrackingTouch :: " + controlsLocked + " # "
				+ (seekBar == progressBar));
		// The thumb position is converted to milliseconds and sought; a release while locked, or
		// from another bar, leaves seeking true until showControls clears it.
		if (seekBar == progressBar && !controlsLocked) {
			int tmp = progressToPosition(seekBar.getProgress());
			player.seekTo(tmp);
			currentPosition = player.getCurrentPosition();
			onProgressTick();
			seeking = false;
		}
	}

	@Override
	public final void onStateChanged(short state) {
		System.err.println("onPlayEvent :: " + state);
		// States are compared with the EVENT_ codes; any other value is ignored.
		switch (state) {
		case EVENT_START:
			updateProgress(player.getCurrentPosition());
			setKeepScreenOn(true);
			onPlaybackStarted();
			onProgressTick();
			if (playButton != null)
				playButton.setImageResource(getPlayIconRes(playButton));
			lastTickMillis = System.currentTimeMillis();
			// Pending runs are removed before posting, so only one tick loop is active.
			rootView.removeCallbacks(this);
			rootView.postDelayed(this, 383);
			break;
		case EVENT_COMPLETE:
			// Zeroing the position keeps the pause and stop handlers from saving the end of the
			// video as a resume point.
			currentPosition = 0;
			onPlaybackReset();
			break;
		case EVENT_SEEK:
			onSeekResult(0);
			break;
		case EVENT_PAUSE:
		case EVENT_RESUME:
			setKeepScreenOn(false);
			// Stores the event code and, when a position is known, the resume position in the
			// shared state; resumeMedia reads playState later.
			getPlayerCtrl().setState(state);
			if(currentPosition>0){
				getPlayerCtrl().startPosition=currentPosition;
			}
			System.err.println("pause event :: " + currentPosition);
			if (playButton != null)
				playButton.setImageResource(getPlayIconRes(playButton));
			if(EVENT_RESUME== state){
				onPlaybackPaused();
			}
			break;
		case EVENT_STOP:
			setKeepScreenOn(false);
			// Stop clears the shared state but still keeps the last non-zero position as
			// startPosition.
			getPlayerCtrl().clearState();
			if(currentPosition>0){
				getPlayerCtrl().startPosition=currentPosition;
			}
			onPlaybackPaused();
			break;

		default:
			break;
		}
	}

	/**
	 * player progress tick
	 */
	protected void onProgressTick() {

	}

	/**
	 * seek over
	 */
	protected void onSeekResult(int pos) {

	}

	/**
	 * play paused
	 */
	protected void onPlaybackPaused() {

	}

	/**
	 * play reset
	 */
	protected void onPlaybackReset() {
		
	}

	/**
	 * play started
	 */
	protected void onPlaybackStarted() {

	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Each touch goes to the swipe helper first; its state chooses an action only when it
		// consumed the event.
		boolean result = false;
		if (gestureHelper != null) {
			result = gestureHelper.onTouch(v, event);
		}
		if (result) {
			switch (gestureHelper.state) {
			case TOUCH_TOGGLE_CONTROLS:
				if (controlBar != null) {
					// A second tap inside the 207 ms window cancels the toggle and plays or pauses
					// instead, so a single tap shows or hides the controls and a double tap
					// switches playback.
					if (pendingControlToggle) {
						pendingControlToggle = false;
						switchPlayState();
					} else {
						pendingControlToggle = true;
						rootView.removeCallbacks(this);
						rootView.postDelayed(this, 207);
					}
				}
				break;
			case 2: // gesture finished: apply the pending seek
				// Applies the accumulated offset once, e.g. 60000 ms with an offset of 7000 seeks
				// to 67000 ms.
				if (!controlsLocked && seekOffsetMs != 0) {
					player.seekTo(computeSeekTarget());
					isSeekPending = seeking = false;
					seekOffsetMs = 0;
				}
				break;


			case TOUCH_VOLUME_UP:
				// adjustVolume raises the stream volume for a negative direction, so this branch
				// passes -1.
				adjustVolume(-1);
				break;
			case TOUCH_VOLUME_DOWN:
				adjustVolume(1);
				break;


			// Each step grows the pending offset; see adjustSeekOffset.
			case 13: // seek backward
				adjustSeekOffset(-1);
				break;
			case 14: // seek forward
				adjustSeekOffset(1);
				break;

			default:
				break;
			}
		}
		return result;
	}

	/**
	 * bind the player views found under the given root
	 */
	protected final void bindViews(View root) {
		// Resets the one-shot flags so a rebind starts idle.
		controlsLocked = false;
		pendingControlToggle = false;
		pendingInit = false;

		// video surface
		int resid = getViewResId(3);
		// A resource id of 0 means the view is absent and its lookup is skipped, leaving the field
		// unset.
		if (resid != 0) {
			surfaceView = (SurfaceView) root.findViewById(resid);
			surfaceHolder = surfaceView.getHolder();
		}

		// host view
		resid = getViewResId(1);
		if (resid != 0) {
			rootView = root.findViewById(resid);
			// The control bar, play button and progress bar are looked up under the host view, so
			// without a host id none of them are bound.
			gestureHelper = new SwipeTouchListener(rootView);
			rootView.setOnTouchListener(this);

			// control bar
			resid = getViewResId(2);
			if (resid != 0) {
				controlBar = rootView.findViewById(resid);

				// play button
				resid = getViewResId(4);
				if (resid != 0) {
					playButton = (ImageView) controlBar
							.findViewById(resid);
					playButton.setOnClickListener(this);
				}

				// progress bar
				resid = getViewResId(5);
				if (resid != 0) {
					progressBar = (SeekBar) controlBar
							.findViewById(resid);
					// Fixed 0..1000 range; progressToPosition and updateProgress convert between
					// this scale and milliseconds.
					progressBar.setMax(MAX_PROGRESS);
					progressBar.setProgress(0);
					progressBar.setOnSeekBarChangeListener(this);
				}
			}

			// top bar
			resid = getViewResId(6);
			if (resid != 0) {
				topBar = rootView.findViewById(resid);
			}
		}
		// audioManager and maxVolume are set only when the subclass returns a player, and the
		// volume gestures use audioManager.
		player = createPlayer();
		if (player != null) {
			audioManager = (AudioManager) root.getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		seeking = false;
		lastTickMillis = System.currentTimeMillis();
		idleMillis = 0;
		seekOffsetMs = 0;
	}

	/**
	 * get real progress
	 */
	protected final int progressToPosition(int progress) {
		int dur = player.getDuration();
		// Multiplies in long to avoid int overflow; e.g. progress 250 on a 3,600,000 ms video
		// gives 900,000 ms, and an unknown duration gives 0.
		return dur > 0 ? (int) ((long) dur * progress / MAX_PROGRESS) : 0;
	}

	protected abstract int getViewResId(int id);

	/**
	 * update play progressBar
	 */
	protected final void updateProgress(int progress) {
		if (null != this.progressBar) {
			// Inverse of progressToPosition: 900,000 ms of 3,600,000 ms gives 250. Positions of 0
			// or less show 0; any other value needs a positive duration for the division.
			progress = progress > 0 ? (int) ((long) progress * MAX_PROGRESS / player.getDuration())
					: 0;
			this.progressBar.setProgress(progress);
		}
	}

	/**
	 * format the time as hh:mm:ss
	 */
	protected final String formatTime(int time) {
		// Milliseconds are dropped, e.g. 3,725,400 ms is 3725 s, which prints as 01:02:05; hours
		// do not wrap.
		int total = time / 1000;
		int s = total % 60;
		int minutes = total / 60;
		int m = minutes % 60;
		int h = minutes / 60;

		StringBuilder sb = new StringBuilder();
		sb.append(h < 10 ? "0" : "").append(h).append(':');
		sb.append(m < 10 ? "0" : "").append(m).append(':');
		sb.append(s < 10 ? "0" : "").append(s);

		return sb.toString();
	}

	/**
	 * show or hide controls
	 */
	public final void showControls(boolean visible) {
		// Each animation is built from the bar height on first use and reused afterwards.
		if (animations == null)
			animations = new TranslateAnimation[4];

		// Any show or hide clears the seeking flag, so idle timing resumes.
		seeking = false;
		if (visible) {
			if (controlBar != null
					&& controlBar.getVisibility() != View.VISIBLE) {
				if (animations[0] == null) {
					animations[0] = new TranslateAnimation(0, 0,
							controlBar.getHeight(), 0);
					// Showing takes half the duration, 192 ms; hiding takes the full 384 ms.
					animations[0].setDuration(ANIM_DURATION_MS>>1);
				}
				controlBar.startAnimation(animations[0]);
				controlBar.setVisibility(View.VISIBLE);
			}
			// The top bar is shown only when topBarEnabled is set, but it is hidden whatever that
			// flag holds.
			if (topBar != null && topBar.getVisibility() != View.VISIBLE
					&& topBarEnabled) {
				if (animations[2] == null) {
					animations[2] = new TranslateAnimation(0, 0, 0
							- topBar.getHeight(), 0);
					animations[2].setDuration(ANIM_DURATION_MS>>1);
				}
				topBar.startAnimation(animations[2]);
				topBar.setVisibility(View.VISIBLE);
			}
			// Restarts the idle countdown so the controls stay up for the full delay.
			idleMillis = 0;
		} else {
			if (controlBar != null && controlBar.getVisibility() == View.VISIBLE) {
				if (animations[1] == null) {
					animations[1] = new TranslateAnimation(0, 0, 0,
							controlBar.getHeight());
					animations[1].setDuration(ANIM_DURATION_MS);
				}
				controlBar.startAnimation(animations[1]);
				controlBar.setVisibility(View.GONE);
			}
			if (topBar != null && topBar.getVisibility() == View.VISIBLE) {
				if (animations[3] == null) {
					animations[3] = new TranslateAnimation(0, 0, 0, 0
							- topBar.getHeight());
					animations[3].setDuration(ANIM_DURATION_MS);
				}
				topBar.startAnimation(animations[3]);
				topBar.setVisibility(View.GONE);
			}
		}
		onControlsVisibilityChanged(visible);
	}

	/**
	 * when controls visibility changed
	 */
	protected void onControlsVisibilityChanged(boolean visible) {

	}

	protected boolean topBarEnabled;

	public final void pausePlayback() {
		// The position is saved before pausing so the EVENT_PAUSE handler can store it as the
		// resume point.
		currentPosition = player.getCurrentPosition();
		player.pause();
	}

	public final void stopPlayback() {
		// Zeroing first means the stop handler stores no resume position.
		currentPosition = 0;
		player.stop();
	}

	public final void resumeMedia() {
		System.err.println("ctrl resumeMedia :: " + getPlayerCtrl().playState);
		// A stored playState of 2 triggers a fresh init and any other value toggles playback; the
		// shared state is cleared in both cases.
		if(2==getPlayerCtrl().playState){
			scheduleInit();
		}else{
			switchPlayState();
		}
		getPlayerCtrl().clearState();
	}

	/**
	 * keep screen on
	 */
	public final void setKeepScreenOn(boolean on) {
		if (on)
			rootView.setKeepScreenOn(true);
		else
			rootView.setKeepScreenOn(false);
	}

	/**
	 * switch play state
	 */
	public final void switchPlayState() {
		System.err.println("PlayerCtrl switchPlayState :: " + player.isPlaying());
		// When resuming, pending ticks are removed and one immediate run is posted to restart the
		// refresh loop.
		if (player.isPlaying()) {
			player.pause();
		} else {
			rootView.removeCallbacks(this);
			player.resume();
			rootView.post(this);
		}
		idleMillis = 0;
		if (playButton != null)
			playButton.setImageResource(getPlayIconRes(playButton));
	}

	/**
	 * schedule init signal
	 */
	protected final void scheduleInit() {
		pendingInit = true;
		// The init runs from the posted task after 63 ms, not inline.
		rootView.postDelayed(this, 63);
	}

	/**
	 * create the player
	 */
	protected abstract VideoPlayer createPlayer();

	/**
	 * must override this to return play button actual icon
	 */
	protected abstract int getPlayIconRes(View root);

	/**
	 * reset idle timer
	 */
	public final void resetIdleTimer() {
		idleMillis = 0;
	}

	/**
	 * log the current music volume
	 */
	public final void updateVolume() {
		int v = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		System.err.println("updateVolume :: " + v);
	}

	public final void setSurfaceVisibility(int visibility) {
		if (surfaceView != null) {
			surfaceView.setVisibility(visibility);
		}
	}

	/**
	 * seek by the given number of seconds from the current position
	 */
	public final void seekToSecond(int second) {
		// Reuses the swipe-seek path: a temporary offset, a clamped target, then a reset; e.g. -10
		// at 5000 ms seeks to 0.
		seekOffsetMs = second * 1000;
		player.seekTo(computeSeekTarget());
		seekOffsetMs = 0;
	}

	private final void adjustSeekOffset(int direction) {
		if (!controlsLocked) {
			// The first step sets 5000 ms and then adds 1000, so it moves ±6000 ms and each later
			// step ±1000 ms; the bar previews the target without seeking.
			seeking = isSeekPending = true;
			if (seekOffsetMs == 0) {
				if (direction < 0) {
					seekOffsetMs = -SEEK_STEP_MS;
				} else if (direction > 0) {
					seekOffsetMs = SEEK_STEP_MS;
				}
			}
			if (direction < 0) {
				seekOffsetMs -= 1000;
			} else {
				seekOffsetMs += 1000;
			}
			updateProgress(computeSeekTarget());
		}
	}

	private final void adjustVolume(int direction) {
		// Moves the music stream by one step; flags of 0 leave out FLAG_SHOW_UI, so no system
		// volume panel is requested.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (direction < 0) {
			++volume;
		} else {
			--volume;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * fit the surface to the video aspect ratio when the host size changes
	 */
	private final void fixDisplaySize() {
		int width = rootView.getWidth();
		int height = rootView.getHeight();

		// Waits until the host has a size, and returns when it matches the last fit, so the
		// surface is resized once per size change.
		if (width == 0 || height == 0) {
			return;
		}
		if (lastWidth != width || lastHeight != height) {
			lastWidth = width;
			lastHeight = height;
		} else {
			return;
		}

		Point p = player.getVideoSize();
		int videoW = p.x, videoH = p.y;
		int fitW, fitH;
		System.err.println("fixDisplay 1 :: " + videoW + " # " + videoH);
		if (0 == videoW || 0 == videoH) {
			return;
		}
		System.err.println("fixDisplay 2 :: " + width + " # " + height);
		// The larger ratio picks the limiting side: 1920x1080 in a 1080x1920 host gives fw 1.78
		// over fh 0.56, so the width stays 1080 and the height becomes 1080*1080/1920 = 607.
		float fw = (float) videoW / width, fh = (float) videoH / height;// 判断拉动
		System.err.println("fixDisplay 3 :: " + fw + " # " + fh);
		if (fw > fh) {
			fitH = Math.round(videoH * width / videoW);
			fitW = width;
		} else {
			fitW = Math.round(videoW * height / videoH);
			fitH = height;
		}
		System.err.println("fixDisplay 4 :: " + fitW + " # " + fitH);

		// A side shrinks only when the fit is more than 2 px smaller, so near matches keep the
		// host size.
		if (fitW + 2 < width)
			width = fitW;
		if (fitH + 2 < height)
			height = fitH;
		System.err.println("fixDisplay 5 :: " + width + " # " + height);
		surfaceHolder.setFixedSize(width, height);
	}

	private final int computeSeekTarget() {
		// Clamps below 0 to 0, and at or past the end to one second before it; e.g. 118000 + 6000
		// on a 120000 ms video gives 119000.
		int off = player.getCurrentPosition() + seekOffsetMs;
		if (off < 0) {
			off = 0;
		} else if (off >= player.getDuration()) {
			off = player.getDuration() - 1000;
		}
		return off;
	}

}
