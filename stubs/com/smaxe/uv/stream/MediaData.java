package com.smaxe.uv.stream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for the Juv RTMP client: the bytes of one media frame.
 */
public class MediaData {

	private final byte[] bytes;

	public MediaData(byte[] bytes) {
		this.bytes = bytes;
	}

	public InputStream read() {
		return new ByteArrayInputStream(bytes);
	}
}
