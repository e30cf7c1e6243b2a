/*
 * Wraps HttpURLConnection in a reusable, chainable request object for GET, POST and file download
 * on Android. Setters store timeouts, charset, user agent, params, cookies and an optional
 * BodyWriter. getBytes, postBytes and downloadFile then open a fresh connection, send the request,
 * read the body only on HTTP 200 and disconnect in a finally block. The connection, outputStream
 * and boundary fields are shared per call, so the writeFormField, writeFile, writeFileBytes and
 * writeStream helpers only work from inside BodyWriter.write during postBytes. cancel sets a
 * volatile flag that every copy loop checks, and each request method clears it on entry.
 */
package com.belrefen.util.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * @doc android 平台的Http请求封装，基于{@link HttpURLConnection}实现
 */
public class HttpRequest {
	public static final int TYPE_GET = 0x1;

	public static final int TYPE_POST = 0x1 << 1;

	/**
	 * Chunk size in bytes for the copy loops; readStream, writeStream and downloadFile each
	 * allocate one buffer of this size per call.
	 */
	private static final int BUFFER_SIZE = 8192;

	private static final String CRLF = "\r\n";

	/**
	 * Floor in milliseconds for both timeouts: setConnectTimeout(500) stores 3000, and zero or
	 * negative values are raised the same way.
	 */
	private static final int MIN_TIMEOUT = 3000;

	private static final int DEFAULT_CONNECT_TIMEOUT = 10000;

	private static final int DEFAULT_READ_TIMEOUT = 10000;

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Sent as User-Agent by openConnection unless setUserAgent supplies a non-empty value;
	 * downloadFile does not send it.
	 */
	private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.80 Safari/537.36";

	// -------------------------------------

	private HttpURLConnection connection;

	/**
	 * Request body stream of the current POST, set in postBytes and used by the write helpers;
	 * disconnect closes it and resets it to null.
	 */
	private OutputStream outputStream;

	/**
	 * Status of the last request, 0 before any; it is not reset, so a call that fails before
	 * getResponseCode leaves the previous value.
	 */
	private int responseCode;

	private int connectTimeout;

	private int readTimeout;

	private String charset;

	private String userAgent;

	/**
	 * Sent as the URL query for GET, as a urlencoded body for POST without a BodyWriter, or as
	 * multipart text parts otherwise. setParams keeps the caller's map itself, so a later addParam
	 * writes into that map.
	 */
	private Map<String, String> params;

	private Map<String, String> cookies;

	/**
	 * When set, switches postBytes to multipart and is called once, after the text fields, to
	 * write file parts.
	 */
	private BodyWriter bodyWriter;

	/**
	 * Volatile so a cancel() from another thread is seen by the copy loops running on the request
	 * thread.
	 */
	private volatile boolean cancelled;

	private boolean debug;

	/**
	 * Multipart delimiter, regenerated as a random UUID on each postBytes call and read by the
	 * write helpers.
	 */
	private String boundary;

	public HttpRequest() {
		this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
		this.readTimeout = DEFAULT_READ_TIMEOUT;
		this.charset = DEFAULT_CHARSET;
		this.userAgent = DEFAULT_USER_AGENT;
		this.cancelled = false;
		this.debug = DebugConfig.DEBUG;
	}

	public final HttpRequest setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public final HttpRequest setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout < MIN_TIMEOUT ? MIN_TIMEOUT : connectTimeout;
		return this;
	}

	public final HttpRequest setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout < MIN_TIMEOUT ? MIN_TIMEOUT : readTimeout;
		return this;
	}

	public final HttpRequest setCharset(String charset) {
		// A null or empty charset keeps the previous one; setUserAgent follows the same rule.
		if (!TextUtils.isEmpty(charset))
			this.charset = charset;
		return this;
	}

	public final HttpRequest setUserAgent(String userAgent) {
		if (!TextUtils.isEmpty(userAgent))
			this.userAgent = userAgent;
		return this;
	}

	public final HttpRequest setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public final HttpRequest addParam(String key, String value) {
		// Creates an ArrayMap on first use; a repeated key replaces the earlier value. addCookie
		// behaves the same way.
		if (params == null)
			params = new ArrayMap<String, String>();
		params.put(key, value);
		return this;
	}

	public final HttpRequest setCookies(Map<String, String> cookies) {
		this.cookies = cookies;
		return this;
	}

	public final HttpRequest addCookie(String key, String value) {
		if (cookies == null)
			cookies = new ArrayMap<String, String>();
		cookies.put(key, value);
		return this;
	}

	public final HttpRequest setBodyWriter(BodyWriter bodyWriter) {
		this.bodyWriter = bodyWriter;
		return this;
	}

	/**
	 * Only sets the flag; the loops stop at their next check, and getBytes still returns whatever
	 * bytes were read before that point.
	 */
	public final void cancel() {
		this.cancelled = true;
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final String getString(String url) throws Exception {
		byte[] content = getBytes(url);
		// A null body (any status other than 200) becomes an empty string, so callers must check
		// getResponseCode to tell a failure from an empty 200.
		return content == null ? "" : new String(content, charset);
	}

	public final byte[] getBytes(String url) throws Exception {
		// Reset so a cancel left over from an earlier request does not stop this one at once.
		this.cancelled = false;
		String requestUrl = appendQuery(url, params);
		if (debug)
			System.out.println(requestUrl);
		byte[] ba = null;
		try {
		openConnection(requestUrl);
		connection.setRequestMethod("GET");
		connection.setDefaultUseCaches(true);
		connection.connect();
		responseCode = connection.getResponseCode();
		// Only a 200 body is read; any other status returns null and leaves its code in
		// responseCode.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			InputStream is = connection.getInputStream();
			ba = readStream(is);
			is.close();
		}
		} finally {
			// Runs on success and on exceptions, so the connection is released even when connect
			// or read throws; the exception still reaches the caller.
			disconnect();
		}
		return ba;
	}

	public final String postString(String url) throws Exception {
		byte[] content = postBytes(url);
		return content == null ? "" : new String(content, charset);
	}

	public final byte[] postBytes(String url) throws Exception {
		this.cancelled = false;
		// Generated on every POST, although only the multipart branch uses it.
		this.boundary = UUID.randomUUID().toString();
		if (debug)
			System.out.println("multipartBoundary = " + boundary);
		byte[] ba = null;
		try {
		openConnection(url);
		connection.setRequestMethod("POST");
		connection.setDefaultUseCaches(false);
		connection.setDoOutput(true);
		// Without a BodyWriter the body is plain urlencoded params; with one it is multipart.
		if (bodyWriter == null) {
			// 只是字符串参数提交
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Not closed on this branch; disconnect flushes and closes it in the finally block.
			outputStream = connection.getOutputStream();
			String query = buildQuery(params);
			if (!TextUtils.isEmpty(query))
				outputStream.write(query.getBytes());
		} else {
			// 字符串参数和文件提交
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			outputStream = connection.getOutputStream();
			if (params != null) {
				// Each non-empty key becomes a text part before the writer runs, so text fields
				// always come before file parts.
				for (String key : params.keySet()) {
					if (TextUtils.isEmpty(key))
						continue;
					writeFormField(key, params.get(key));
				}
			}
			// If cancelled by now, the writer's parts are skipped, but the closing delimiter is
			// still written and the request is still sent.
			if (!this.cancelled)
				bodyWriter.write();
			// Closing delimiter "--boundary--". Each part starts with CRLF, so the body opens with
			// an empty line before the first boundary.
			String footer = CRLF + "--" + boundary + "--" + CRLF;
			outputStream.write(footer.getBytes());
			outputStream.flush();
			outputStream.close();
		}
		responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			InputStream is = connection.getInputStream();
			ba = readStream(is);
			is.close();
		}
		} finally {
			disconnect();
		}
		return ba;
	}

	/**
	 * Creates the connection and sets the headers shared by getBytes and postBytes; nothing is
	 * sent until connect or getOutputStream.
	 */
	private void openConnection(String url) throws Exception {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Accept-Charset", charset);
		connection.setRequestProperty("Charset", charset);
		connection.setRequestProperty("User-Agent", userAgent);
		// Any cookie map, even an empty one, sets the Cookie header; if building the header
		// throws, it is sent with an empty value.
		if (cookies != null) {
			String cookieString = "";
			try {
				cookieString = buildCookieHeader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			connection.setRequestProperty("Cookie", cookieString);
		}
	}

	/**
	 * Writes one multipart text part and must run while postBytes has the body open. A null or
	 * empty value becomes an empty part. Name and value are written unescaped, using the platform
	 * default encoding.
	 */
	public final void writeFormField(String name, String value) throws Exception {
		if (TextUtils.isEmpty(value))
			value = "";
		StringBuilder sb = new StringBuilder();
		sb.append(CRLF).append("--").append(boundary).append(CRLF).append("Content-Disposition: form-data;name=\"").append(name).append("\"")
				.append(CRLF).append(CRLF).append(value);
		outputStream.write(sb.toString().getBytes());
	}

	/**
	 * Uses the same part layout as writeStream, with fileName as both the field name and the
	 * filename; a null array is rejected before anything is written.
	 */
	public final void writeFileBytes(String fileName, byte[] file) throws Exception {
		if (file == null)
			throw new IllegalArgumentException("byte can not be null");
		StringBuilder sb = new StringBuilder();
		sb.append(CRLF).append("--").append(boundary).append(CRLF).append("Content-Disposition: form-data;name=\"").append(fileName).append("\";")
				.append("filename=\"").append(fileName).append("\"").append(CRLF)
				.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
		outputStream.write(sb.toString().getBytes());
		outputStream.write(file);
	}

	public final void writeStream(String name, InputStream inputStream) throws Exception {
		writeStream(name, inputStream, null);
	}

	/**
	 * A null or empty fileName falls back to the field name; writeFile passes the file's own name
	 * here.
	 */
	public final void writeStream(String name, InputStream inputStream, String fileName) throws Exception {
		if (inputStream == null)
			throw new IllegalArgumentException("inputStream can not be null");
		if (TextUtils.isEmpty(fileName))
			fileName = name;
		StringBuilder sb = new StringBuilder();
		sb.append(CRLF).append("--").append(boundary).append(CRLF).append("Content-Disposition: form-data;name=\"").append(name).append("\";")
				.append("filename=\"").append(fileName).append("\"").append(CRLF)
				.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
		outputStream.write(sb.toString().getBytes());
		int len;
		byte[] b = new byte[BUFFER_SIZE];
		// Copying stops on cancel or when read returns 0 or -1. The caller's stream is always
		// closed here once the copy ends, normally or with an error.
		try {
			while (!this.cancelled && (len = inputStream.read(b, 0, b.length)) > 0)
				outputStream.write(b, 0, len);
		} finally {
			inputStream.close();
		}
	}

	public final void writeFile(String name, File file) throws Exception {
		if (file == null || !file.exists())
			throw new IllegalArgumentException("file is not exists");
		// The FileInputStream opened here is handed to writeStream, which closes it after the copy
		// loop.
		writeStream(name, new FileInputStream(file), file.getName());
	}

	/**
	 * Each close is guarded separately, so a failing stream close still lets the connection be
	 * released; both fields end as null for the next call.
	 */
	private void disconnect() {
		try {
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception e) {
			outputStream = null;
		}
		try {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads until end of stream or cancel; on cancel it returns the bytes read so far, not null.
	 */
	private byte[] readStream(InputStream is) throws IOException {
		if (is == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len;
		byte[] b = new byte[BUFFER_SIZE];
		while (!this.cancelled && (len = is.read(b, 0, b.length)) > 0)
			baos.write(b, 0, len);
		byte[] ba = baos.toByteArray();
		baos.close();
		return ba;
	}

	/**
	 * Joins cookies as "k=v;" pairs, with each value trimmed and URL-encoded in the configured
	 * charset: {sid:" a b "} gives "sid=a+b;". Empty keys are skipped and null values give "k=;".
	 */
	private String buildCookieHeader() throws Exception {
		StringBuffer sb = new StringBuffer();
		if (cookies != null) {
			for (String key : cookies.keySet()) {
				if (TextUtils.isEmpty(key))
					continue;
				String value = cookies.get(key);
				if (value == null)
					value = "";
				else
					value = URLEncoder.encode(value.trim(), charset);
				sb.append(key).append('=').append(value).append(';');
			}
		}
		return sb.toString();
	}

	private String appendQuery(String url, Map<String, String> map) throws Exception {
		StringBuffer sb = new StringBuffer(url);
		if (!TextUtils.isEmpty(url))
			if (url.contains("?"))
				sb.append("&");
			else
				sb.append("?");
		return sb.append(buildQuery(map)).toString();
	}

	/**
	 * Builds "k1=v1&k2=v2" using the cookie header's trimming and encoding rules, then drops the
	 * trailing '&'. A null map, or one with only empty keys, gives "". Keys are not encoded.
	 */
	private String buildQuery(Map<String, String> map) throws Exception {
		String query = "";
		if (map == null)
			return query;
		StringBuffer sb = new StringBuffer();
		for (String key : map.keySet()) {
			if (TextUtils.isEmpty(key))
				continue;
			String value = map.get(key);
			if (value == null)
				value = "";
			else
				value = URLEncoder.encode(value.trim(), charset);
			sb.append(key).append("=").append(value).append("&");
		}
		query = sb.toString();
		if (query.endsWith("&"))
			query = query.substring(0, query.length() - 1);
		return query;
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(String url, String destFilePath) {
		downloadFile(url, destFilePath, null);
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(String url, String destFilePath, DownloadListener listener) {
		downloadFile(url, new File(destFilePath), listener);
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(String url, File destFile) {
		downloadFile(url, destFile, null);
	}

	/**
	 * 下载文件，已存在的目标文件会被覆盖
	 */
	public boolean downloadFile(String url, File destFile, DownloadListener listener) {
		cancelled = false;
		if (listener != null)
			listener.onStart();
		try {
			// This path does not go through openConnection. No cookies, user agent or charset
			// headers are sent; only the timeouts apply.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Encoding", "identity");// 禁止GZIP
			connection.setDefaultUseCaches(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.connect();
			responseCode = connection.getResponseCode();
			// HttpURLConnection reports -1 when the length is unknown, and that -1 is passed as
			// total to onProgress.
			long byteTotal = connection.getContentLength();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 删除原有的
				if (destFile.exists())
					destFile.delete();
				int len;
				long byteSum = 0;
				byte[] b = new byte[BUFFER_SIZE];
				// Opened only after a 200, so a failed request leaves any existing file alone,
				// while a cancelled download leaves a partial file.
				FileOutputStream fos = new FileOutputStream(destFile);
				try {
					InputStream is = connection.getInputStream();
					while (!cancelled && (len = is.read(b, 0, b.length)) > 0) {
						fos.write(b, 0, len);
						byteSum += len;
						if (listener != null)
							listener.onProgress(byteSum, byteTotal);
					}
					fos.flush();
					is.close();
				} finally {
					fos.close();
				}
			} else {
				if (listener != null)
					listener.onError(new Exception("Network response code error" + " and response code is " + responseCode));
				return false;
			}
			// Checked after the loop, so a cancel that arrives after the last chunk still reports
			// onCancel and returns false.
			if (cancelled) {
				if (listener != null)
					listener.onCancel();
			} else {
				if (listener != null)
					listener.onSuccess();
			}
			return !cancelled;
		} catch (Exception e) {
			// Failures in opening the URL, connecting, reading or writing the file end up here,
			// and the method returns false.
			if (listener != null)
				listener.onError(e);
		} finally {
			disconnect();
		}
		return false;
	}

	// -------------------------------------------------

	public interface BodyWriter {
		/**
		 * Called by postBytes while the multipart body is open; write parts with the same
		 * request's write helpers.
		 */
		public void write() throws Exception;
	}

	/**
	 * Callbacks run on the thread that called downloadFile.
	 */
	public interface DownloadListener {

		/**
		 * 开始下载了
		 */
		public void onStart();

		/**
		 * 正在下载
		 * 
		 * @param cur
		 *            当前下载了多少
		 * @param total
		 *            总大小
		 */
		public void onProgress(long cur, long total);

		/**
		 * 下载失败了
		 * 
		 * @param e
		 */
		public void onError(Exception e);

		/**
		 * 下载成功了
		 */
		public void onSuccess();

		/**
		 * 下载被取消了
		 */
		public void onCancel();
	}
}
