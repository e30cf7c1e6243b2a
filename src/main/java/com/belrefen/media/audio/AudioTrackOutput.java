/*
 * Plays 16-bit mono PCM at 8000 Hz through a streaming AudioTrack on the music stream. The track
 * is created and started in the constructor, so write can push samples at once. Volume calls go to
 * the system AudioManager for that stream, and stop releases the track so that later writes are
 * ignored.
 */
package com.belrefen.media.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.belrefen.media.player.AudioOutput;

public final class AudioTrackOutput implements AudioOutput {

	private AudioTrack track;

	private AudioManager audioManager;

	private int bufferSize;

	public AudioTrackOutput(Context context) {
		this.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The track's buffer is the minimum buffer size for this format.
		this.bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
				CHANNEL_CONFIG, AUDIO_FORMAT);
		track = new AudioTrack(STREAM_TYPE, SAMPLE_RATE, CHANNEL_CONFIG,
				AUDIO_FORMAT, bufferSize, MODE_STREAM);
		// Sets a fixed 0.8 gain on both channels, separate from the stream volume controlled
		// through AudioManager.
		track.setStereoVolume(0.8f, 0.8f);
		track.play();
	}

	/**
	 * Values run from 0 to getMaxVolume; the flags value 0 shows no volume UI.
	 */
	public void setVolume(int value) {
		audioManager.setStreamVolume(STREAM_TYPE, value, 0);
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(STREAM_TYPE);
	}

	public int getVolume() {
		return audioManager.getStreamVolume(STREAM_TYPE);
	}

	public final void write(short[] buffer, int length) {
		if (track != null)
			track.write(buffer, 0, length);
	}

	/**
	 * Stopping and then playing again restarts the streaming track.
	 */
	public final void restart() {
		track.stop();
		track.play();
	}

	public final void stop() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
		audioManager = null;
	}

	private static final int SAMPLE_RATE = 8000;

	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;

	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

	private static final int MODE_STREAM = AudioTrack.MODE_STREAM;

}
