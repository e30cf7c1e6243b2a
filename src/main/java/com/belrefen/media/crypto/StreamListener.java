/*
 * Callback that a stream source uses to deliver data chunks with their logical byte offset and to
 * report negative error codes.
 */
package com.belrefen.media.crypto;

public interface StreamListener {

	public static final short ERROR_REQUEST_FAILED = -1;

	public static final short ERROR_INVALID_STATE = -2;

	public static final short ERROR_EOF = -3;

	/**
	 * Sources reuse the buffer, so listeners copy what they keep.
	 */
	void onData(byte[] data, int length, long offset);

	void onError(short errorCode);

}
