package com.belrefen.media.crypto;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import com.belrefen.media.player.MediaItem;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;

public final class ProxyServer implements StreamListener, Runnable {

	private ServerSocket serverSocket = null;

	private Socket clientSocket;

	private long rangeStart;

	private long rangeEnd;

	private StreamSource source;

	private OutputStream output;

	public boolean started;

	private MediaItem item;

	public byte mode;

	private volatile boolean stopped;

	private AesSegmentDecoder decryptor;

	private DefaultHttpServerConnection connection;

	public ProxyServer(MediaItem item) {
		Random rand = new Random();
		// The mask keeps 0 to 4095, so the port falls between 10239 and 14334.
		int portOffset = 0xFFF & rand.nextInt();
		// Written to the caller's item before the copy, so resolvePath on that item builds its URL
		// with this port.
		item.localPort = portOffset + 10239;
		this.item = new MediaItem();
		this.item.copyFrom(item);
		this.stopped = false;
		Thread thr = new Thread(this);
		thr.start();
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(127L);
		} catch (Exception ex) {
		}

		if (item.isLocal)
			source = new FileSource(item.sourceUrl);
		else
			source = new HttpSource(item.sourceUrl);
		// Local files skip 2 bytes, as MediaItem.getSkipBytes returns; remote sources skip none.
		source.setOffset(item.getSkipBytes());
		if (item.isEncrypted())
			decryptor = new AesSegmentDecoder(item.cipherKey, item.cipherIv);
		try {
			serve();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (clientSocket != null) {
					if (!clientSocket.isClosed())
						clientSocket.close();
					clientSocket = null;
				}
				if (serverSocket != null) {
					if (!serverSocket.isClosed())
						serverSocket.close();
					serverSocket = null;
				}
				if (source != null) {
					source.close();
					source = null;
				}
			} catch (Exception ex) {
			}
		}
		return;
	}

	/**
	 * Stops the source first so that a running streamTo returns, then shuts down and closes the
	 * client socket; the server socket stays open.
	 */
	public final void closeConnection() {
		if (source != null)
			source.stop();
		if (clientSocket != null) {
			try {
				clientSocket.shutdownInput();
				clientSocket.shutdownOutput();
				clientSocket.close();
				clientSocket = null;
			} catch (Exception ex) {
			}
		}
	}

	public final void stop() {
		this.stopped = true;
		closeConnection();
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (Exception ex) {
			}
			serverSocket = null;
		}
	}

	/**
	 * A success is always 206 Partial Content with byte ranges and an mp4 type, even when the
	 * request had no Range header.
	 */
	private final HttpResponse buildResponse(boolean isOk) {
		HttpResponse response;
		DefaultHttpResponseFactory responseFactory = new DefaultHttpResponseFactory();
		if (isOk) {
			response = responseFactory.newHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_PARTIAL_CONTENT, null);
			response.addHeader("Accept-Ranges", "bytes");
			response.addHeader("Content-Type", "video/mp4");
			response.addHeader("Connection", "keep-alive");
		} else {
			response = responseFactory.newHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_NOT_FOUND, null);
		}

		return response;
	}

	private final void serve() throws Exception {
		long fileLen, sendLen, fileOffset, rangeEndNum;
		serverSocket = new ServerSocket(item.localPort, 50,
				InetAddress.getByName("127.0.0.1"));
		while (!stopped) {
			clientSocket = serverSocket.accept();
			if (clientSocket != null && !clientSocket.isClosed()) {
				connection = new DefaultHttpServerConnection();
				BasicHttpParams params = new BasicHttpParams();
				connection.bind(clientSocket, params);
				// Only the request header is read.
				parseRange(connection.receiveRequestHeader());
				source.open();
				if (stopped)
					return;

				fileLen = source.getRemaining();
				// An empty or unopenable source gets a 404 and ends serve, which closes the server
				// socket.
				if (fileLen <= 0L) {
					HttpResponse response = buildResponse(false);
					connection.sendResponseHeader(response);
					connection.flush();
					return;
				}
				// Example: length 1000 and "bytes=100-199" give sendLen 900, cut to 100, an end of
				// 199 and Content-Range "bytes 100-199/1000". For "bytes=100-", rangeEnd is 0, so
				// 900 bytes are sent, 100 to 999.
				sendLen = fileLen - rangeStart;
				if (sendLen > 0L && rangeEnd > rangeStart
						&& sendLen > rangeEnd - rangeStart + 1L)
					sendLen = rangeEnd - rangeStart + 1L;
				rangeEndNum = rangeStart + sendLen - 1L;
				HttpResponse response = buildResponse(true);
				String headerLenStr = String.valueOf(Math.max(0L, sendLen));
				response.addHeader("Content-Length", headerLenStr);
				if (sendLen > 0L) {
					String headerRangeValue = "bytes " + rangeStart + "-" + rangeEndNum + "/"
							+ fileLen;
					response.addHeader("Content-Range", headerRangeValue);
				}

				connection.sendResponseHeader(response);
				connection.flush();
				if (stopped)
					return;
				output = clientSocket.getOutputStream();
				if (sendLen > 0L) {
					fileOffset = rangeStart;
					// serve already decoded bytes first
					if (item.isEncrypted() && decryptor.hasDecodedRange(fileOffset, rangeEndNum)) {
						byte[] buffer = new byte[Crypto.BUFFER_SIZE];
						int read_buff = -1;
						// Each pass copies up to one buffer starting at fileOffset, clipped to the
						// range end; it stops on a non-positive count or once fileOffset reaches
						// rangeEndNum.
						do {
							read_buff = decryptor.copyDecoded(buffer, (int) fileOffset);
							read_buff = (int) Math.min(read_buff, rangeEndNum - fileOffset + 1);
							if (read_buff > 0) {
								if (output != null) {
									output.write(buffer, 0, read_buff);
									output.flush();
									Thread.sleep(10L);
								}

								fileOffset += read_buff;
								if (fileOffset < rangeEndNum)
									continue;
							}

							break;
						} while (true);
					}

					// Whatever the decoded copy did not cover is streamed from the source,
					// including a last byte left when fileOffset equals rangeEndNum; streamTo
					// blocks until the source stops or the range ends.
					if (fileOffset <= rangeEndNum) {
						source.seek(fileOffset, rangeEndNum);
						source.streamTo(this);
					}
				} else {
					// A start at or past the end sends Content-Length 0 and an empty body.
					byte buffer[] = new byte[(int) Math.max(0L, sendLen)];
					output.write(buffer);
					output.flush();
				}
				if (source != null) {
					source.stop();
				}

				if (connection != null) {
					connection.close();
					connection = null;
				}
			}

			// The next pass of the loop waits for a new connection.
			output = null;
			clientSocket = null;
		}
	}

	@Override
	public final void onData(byte[] data, int length, long position) {
		if (!stopped && output != null) {
			try {
				byte[] rawData = data;
				// Encrypted data goes through the decoder with its logical position; plain data is
				// copied to exactly length bytes because the source reuses its buffer.
				if (item.isEncrypted())
					rawData = decryptor.readSegment(rawData, length, position);
				else {
					rawData = new byte[length];
					System.arraycopy(data, 0, rawData, 0, length);
				}
				if (output != null) {
					output.write(rawData);
					output.flush();
				}
			} catch (Exception ex) {
				// A failed write stops the source so that streamTo returns.
				if (source != null) {
					source.stop();
				}
			}
		}
	}

	/**
	 * Source errors are ignored; a stream simply ends when its source stops.
	 */
	@Override
	public void onError(short errorCode) {
	}

	private final void parseRange(HttpRequest request) {
		if (item == null) {
			item = new MediaItem();
		}

		Header[] headers = request.getAllHeaders();
		// Both are reset for each request, so a request with no Range header is served from byte 0
		// to the end.
		rangeStart = 0L;
		rangeEnd = 0L;

		for (int n = 0; n < headers.length; n++) {
			if (headers[n].getName().equalsIgnoreCase("Range")) {
				String headerStr = headers[n].getValue();
				// Everything after '=' is parsed, so "bytes=0-99" yields "0-99".
				headerStr = headerStr.substring(headerStr.indexOf('=') + 1);
				long[] rangeVal = parseRangeValues(headerStr);
				rangeStart = rangeVal[0];
				rangeEnd = rangeVal[1];
			}
		}
	}

	/**
	 * Each non-digit closes the current number into the next slot, and at most two separators are
	 * read; a trailing number is stored only if it is non-zero. "100-199" gives {100, 199, 0} and
	 * "100-" gives {100, 0, 0}.
	 */
	private final long[] parseRangeValues(String rangeStr) {
		long[] values = new long[3];
		long val = 0L;
		int idx = 0;
		for (int i = 0; i < rangeStr.length(); i++) {
			int ch = rangeStr.charAt(i);
			if (ch >= '0' && ch <= '9') {
				ch -= 48; // 转换为整数值
				val *= 10L;
				val += ch;
			} else {
				if (idx >= 2)
					break;
				values[idx++] = val;
				val = 0;
			}
		}

		if (val > 0L) {
			values[idx] = val;
		}

		return values;
	}

}
