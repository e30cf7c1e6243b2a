package com.smaxe.uv.client.video;

import com.smaxe.uv.stream.MediaData;

/**
 * Stand-in for the Juv RTMP client: the sink a NetStream plays into.
 */
public abstract class AbstractVideo {

	public AbstractVideo() {
	}

	/** One audio frame of the stream (for the voice stream: one Speex frame). */
	public void onAudioData(MediaData data) {
	}

	public void clearPlayBuffer() {
	}
}
