/*
 * Reads a local file for ProxyServer. open records the file length, seek sets a logical byte
 * range, and streamTo pushes that range to a StreamListener in BUFFER_SIZE reads on the calling
 * thread until stop is called or the range ends. Positions leave out the first rangeOffset bytes
 * of the file.
 */
package com.belrefen.media.crypto;

import java.io.RandomAccessFile;

public final class FileSource implements StreamSource {

	public RandomAccessFile file = null;

	public String path;

	private long totalLength;

	private int rangeOffset;

	private volatile boolean running;

	private long seekOffset;

	private long seekEnd = -1L;

	public FileSource(String path) {
		super();
		this.path = path;
		this.rangeOffset = 0;
	}

	@Override
	public void close() {
		stop();
		totalLength = 0L;
		if (file != null) {
			try {
				file.close();
				file = null;
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void open() {
		try {
			if (file == null) {
				file = new RandomAccessFile(path, "r");
				// Any failure leaves file null and totalLength 0, which ProxyServer answers with
				// 404.
				totalLength = file.length();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public long getRemaining() {
		// A 1002-byte file with offset 2 reports 1000.
		return totalLength - rangeOffset;
	}

	@Override
	public void seek(long from, long to) {
		seekOffset = from;
		seekEnd = to;
	}

	@Override
	public void streamTo(StreamListener writer) {
		running = true;
		byte[] buffer = new byte[Crypto.BUFFER_SIZE];
		long sendSize = 0L;
		int length = 0;
		try {
			if (file != null) {
				// Example: with offset 2, seek(100, 199) starts reading at file position 102.
				file.seek(seekOffset + rangeOffset);
				do {
					if (file != null) {
						long pos = file.getFilePointer() - rangeOffset;
						int max = buffer.length;
						if (seekEnd >= seekOffset) {
							// In that example, pos 100 allows 100 bytes; the next pass has pos 200
							// and max 0, so the loop ends. A seekEnd below seekOffset leaves reads
							// unbounded until the end of the file.
							max = (int) Math.min(max, seekEnd + 1 - pos);
						}
						length = max > 0 ? file.read(buffer, 0, max) : 0;
						if (length > 0) {
							writer.onData(buffer, length, pos);
							sendSize += length;
							// pause after every THROTTLE_BYTES sent
							if (sendSize > Crypto.THROTTLE_BYTES) {
								Thread.sleep(1023L);
								sendSize = 0L;
							}
						}
					}
				} while (running && length > 0);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void setOffset(int offset) {
		this.rangeOffset = offset;
	}

	@Override
	public void stop() {
		running = false;
	}
}
