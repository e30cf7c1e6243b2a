/*
 * Fetches a remote file for ProxyServer with HTTP Range requests, on a worker thread that runs
 * this same object. open starts the thread in length mode and blocks until the thread stores the
 * content length or finishes. streamTo starts it in blocking mode, where it downloads the seek
 * range chunk by chunk to the listener, and polls every 15 ms until the worker clears active. stop
 * clears active, which ends both waits and makes fetchRange drop further data.
 */
package com.belrefen.media.crypto;

import java.io.InputStream;

import com.belrefen.util.http.HttpUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpSource implements StreamSource, Runnable {

	public String url;

	private volatile long contentLength;

	private int rangeOffset;

	private long rangeStart;

	private long rangeEnd;

	private StreamListener listener;

	private volatile boolean active;

	private boolean blocking;

	public HttpSource(String url) {
		super();
		this.url = url;
		this.contentLength = 0L;
		this.rangeOffset = 0;
	}

	@Override
	public void close() {
		stop();
		this.listener = null;
	}

	@Override
	public long getRemaining() {
		// Reports the full content length; rangeOffset is not subtracted.
		return this.contentLength;
	}

	@Override
	public void open() {
		active = true;
		this.contentLength = 0L;
		this.blocking = false;
		Thread t = new Thread(this);
		t.start();
		// The worker clears active when it is done, so this returns even when the length stays
		// zero.
		while (active && contentLength <= 0L) {
			try {
				Thread.sleep(15L);
			} catch (Exception ex) {
				active = false;
			}
		}
	}

	@Override
	public void streamTo(StreamListener writer) {
		active = true;
		this.blocking = true;
		this.listener = writer;
		Thread t = new Thread(this);
		t.start();
		while (active) {
			try {
				Thread.sleep(15L);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void setOffset(int offset) {
		this.rangeOffset = offset;
	}

	@Override
	public void seek(long start, long limit) {
		rangeStart = start;
		rangeEnd = limit;
	}

	@Override
	public void stop() {
		active = false;
	}

	@Override
	public void run() {
		if (blocking) {
			// Example: start 0 and end 5,000,000 become two requests, 0 to 4,194,303 and 4,194,304
			// to 5,000,000.
			while (active && rangeStart <= rangeEnd) {
				long limit = rangeStart + Crypto.CHUNK_SIZE - 1L;
				if (limit > rangeEnd) {
					limit = rangeEnd;
				}
				int fetched = fetchRange(rangeStart, limit);
				// A failed or empty request ends the download early.
				if (fetched <= 0) {
					break;
				}
				rangeStart += fetched;
			}
			// End of file is reported whether the range completed or stopped early.
			if (listener != null) {
				listener.onError(StreamListener.ERROR_EOF);
			}
		} else {
			contentLength = HttpUtils.getContentLength(url);
		}

		active = false;
		listener = null;
	}

	private int fetchRange(long from, long to) {
		int total = 0;
		HttpGet request = new HttpGet(url);
		// Only the header is shifted by rangeOffset; positions given to the listener stay logical,
		// from plus the bytes already delivered.
		String range = "bytes=" + (rangeOffset + from) + "-" + (rangeOffset + to);
		request.addHeader("Range", range);
		request.addHeader("Connection", " Keep-Alive");
		DefaultHttpClient client = HttpUtils.createClient();
		try {
			HttpResponse response = client.execute(request);
			response.getAllHeaders();
			if (HttpUtils.isSuccess(response)) {
				byte[] buffer = new byte[16384];
				InputStream stream = response.getEntity().getContent();
				int length = 0;
				while ((length = stream.read(buffer)) > 0) {
					// After stop, the connection manager is shut down instead of passing data on,
					// and those bytes are not counted.
					if (active) {
						if (listener != null) {
							listener.onData(buffer, length, total + from);
						}
						total += length;
					} else {
						client.getConnectionManager().shutdown();
					}
				}
				stream.close();
			}
		} catch (Exception ex) {
			if (listener != null) {
				listener.onError(StreamListener.ERROR_REQUEST_FAILED);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Bytes delivered; zero for a non-success status or for a request that failed before any
		// data arrived.
		return total;
	}
}
