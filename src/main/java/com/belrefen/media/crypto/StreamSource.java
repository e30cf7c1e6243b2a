package com.belrefen.media.crypto;

/**
 * A byte source the proxy reads a video from: a local file or an HTTP URL.
 */
public interface StreamSource {

	/** opens the source and learns its length */
	void open();

	void close();

	/** bytes available from the source's offset on */
	long getRemaining();

	/** limits the next {@link #streamTo} to the range from..to (inclusive) */
	void seek(long from, long to);

	/** sends the range to the listener, blocking until it is done or stopped */
	void streamTo(StreamListener listener);

	/** leading bytes of the source to skip */
	void setOffset(int offset);

	void stop();
}
