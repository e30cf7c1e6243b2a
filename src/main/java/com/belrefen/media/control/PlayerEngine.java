package com.belrefen.media.control;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.belrefen.media.crypto.ProxyServer;
import com.belrefen.media.player.MediaItem;
import com.belrefen.media.player.StateListener;
import com.belrefen.media.player.VideoPlayer;

/**
 * The video engine: Android's MediaPlayer drawing on the controller's SurfaceView. Encrypted and
 * local sources are played through a {@link ProxyServer} on this machine. Events sent to the
 * listener are the controller's: 1 started, 2 completed, 3 seek done, 4 paused, 5 stopped, 6
 * interrupted.
 */
public final class PlayerEngine implements VideoPlayer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, Runnable {

	/** the proxy binds its port a little after it is created */
	private static final int PROXY_DELAY_MS = 255;

	private MediaPlayer mediaPlayer;
	private StateListener listener;
	private MediaItem item;
	private ProxyServer proxy;
	private Handler handler;
	private boolean prepared;
	private int bufferPercent;

	/**
	 * a new player for one controller
	 */
	public static VideoPlayer getPlayer() {
		return new PlayerEngine();
	}

	@Override
	public void init(StateListener listener, Context ctx) {
		stopPlayer();
		this.listener = listener;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	@Override
	public void setMediaItem(MediaItem item) {
		this.item = item;
		// local files always go through the proxy, remote ones when encrypted
		if (item.decideProxy(1)) {
			proxy = new ProxyServer(item);
		}
		item.resolvePath();
		if (proxy != null) {
			handler.postDelayed(this, PROXY_DELAY_MS);
		} else {
			run();
		}
	}

	/** loads the item's play URL */
	@Override
	public void run() {
		if (mediaPlayer == null || item == null) {
			return;
		}
		try {
			mediaPlayer.setDataSource(item.playUrl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			notifyState((short) 6);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (item != null && item.startPosition > 0) {
			mp.seekTo(item.startPosition);
		}
		mp.start();
		notifyState((short) 1);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		notifyState((short) 2);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		notifyState((short) 6);
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		notifyState((short) 3);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
	}

	@Override
	public boolean setSurface(SurfaceHolder holder) {
		if (mediaPlayer == null || holder == null || holder.getSurface() == null
				|| !holder.getSurface().isValid()) {
			return false;
		}
		try {
			mediaPlayer.setDisplay(holder);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** stops and releases the player (the controller's stopPlayback) */
	@Override
	public void stop() {
		boolean active = prepared;
		stopPlayer();
		if (active) {
			notifyState((short) 5);
		}
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	@Override
	public void seekTo(int msec) {
		if (prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public int getBufferPercent() {
		return bufferPercent;
	}

	/** the total length in ms */
	@Override
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	/** the current position in ms */
	@Override
	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public Point getVideoSize() {
		if (!prepared) {
			return new Point();
		}
		return new Point(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
	}

	/** (re)starts a prepared, paused player */
	@Override
	public void resume() {
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			notifyState((short) 1);
		}
	}

	@Override
	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			notifyState((short) 4);
		}
	}

	private void notifyState(short state) {
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}

	private void stopPlayer() {
		if (handler != null) {
			handler.removeCallbacks(this);
		}
		prepared = false;
		bufferPercent = 0;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
	}
}
