package com.smaxe.uv.client;

import com.smaxe.uv.client.video.AbstractVideo;
import com.smaxe.uv.stream.MediaData;

import org.json.JSONObject;

/**
 * Stand-in for the Juv RTMP client: plays a stream of the connection into a sink; the live-server
 * stand-in pushes one "audio" line per frame.
 */
public class NetStream {

	private final NetConnection connection;
	private final int sid;
	private volatile AbstractVideo sink;
	private boolean receiveAudio = true;

	public NetStream(NetConnection connection) {
		this.connection = connection;
		sid = connection.register(this);
	}

	public void receiveAudio(boolean flag) {
		receiveAudio = flag;
	}

	public void receiveVideo(boolean flag) {
		// audio only
	}

	public void client(Object client) {
		// no stream callbacks are sent
	}

	public void play(AbstractVideo sink, String streamName) {
		this.sink = sink;
		try {
			connection.send(new JSONObject().put("t", "play").put("sid", sid).put("stream", streamName));
		} catch (Exception e) {
			// connection gone: nothing plays
		}
	}

	public void close() {
		sink = null;
		connection.unregister(sid);
		try {
			connection.send(new JSONObject().put("t", "closeStream").put("sid", sid));
		} catch (Exception e) {
			// connection gone
		}
	}

	void deliver(byte[] frame) {
		AbstractVideo s = sink;
		if (s != null && receiveAudio)
			s.onAudioData(new MediaData(frame));
	}
}
