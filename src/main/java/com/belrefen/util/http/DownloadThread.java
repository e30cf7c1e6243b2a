package com.belrefen.util.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * <p>
 * the class is the implement of downloading file, including the progress
 * notification
 * </p>
 * 
 * 
 */
public class DownloadThread extends Thread implements HttpRequest.DownloadListener {

	/**
	 * the service connect and read timeout value
	 * 
	 * @see HttpRequest#setConnectTimeout(int)
	 * @see HttpRequest#setReadTimeout(int)
	 */
	private final static int TIMEOUT_MS = 2 * 60 * 60 * 1000;
	/**
	 * save the last downloading percent
	 */
	private int lastPercent = 0;
	/**
	 * cancel the download request
	 */
	private boolean cancelled;
	/**
	 * the request client for the downloading operation
	 */
	private HttpRequest client;
	/**
	 * the download listener that handle the downloading operation
	 */
	private HttpRequest.DownloadListener l;
	/**
	 * the handle for the download hooks in the main thread
	 */
	private Handler progressHandler;

	/**
	 * the downloading resource URL
	 */
	private String url;

	/**
	 * the saved file
	 */
	private File file;

	/**
	 * @param url
	 *            the resource URL
	 * @param file
	 *            the file that the resource is saved to
	 */
	public DownloadThread(String url, File file) {
		this.url = url;
		this.file = file;

		client = new HttpRequest();
		// Both timeouts are 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours.
		client.setConnectTimeout(TIMEOUT_MS).setReadTimeout(TIMEOUT_MS);

		// Bound to the main looper, so listener methods run on the main thread while these
		// overrides only post messages.
		progressHandler = new ProgressHandler();
		cancelled = false;
	}

	/**
	 * @param url
	 *            the resource URL
	 * @param file
	 *            the path of the file that the resource is saved to
	 */
	public DownloadThread(String url, String file) {
		this(url, new File(file));
	}

	/**
	 * set the download operation listener
	 * 
	 * @param listener
	 *            the listener that track the downloading operation
	 */
	public void setListener(HttpRequest.DownloadListener listener) {
		l = listener;
	}

	/**
	 * cancel the downloading operation, which is called in the main thread
	 */
	public void cancel() {
		cancelled = true;
		// Clearing l makes ProgressHandler drop messages already queued.
		l = null;
		// disconnect the HTTP connection between the local and server
		client.cancel();
	}

	/**
	 * indicate whether the downloading operation has cancelled or not
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		client.downloadFile(url, file, this);
	}

	@Override
	public void onStart() {
		progressHandler.sendEmptyMessage(ProgressHandler.MSG_START);
	}

	@Override
	public void onProgress(long completedSize, long totalSize) {
		Message msg = progressHandler.obtainMessage();
		// Computed in long before the cast, e.g. 512 of 2048 bytes gives 25. Only a rise is
		// posted, so at most about 100 progress messages reach the listener.
		int currentPercent = (int) (completedSize * 100 / totalSize);
		if (currentPercent > lastPercent) {
			lastPercent = currentPercent;
			msg.arg1 = currentPercent;
			msg.what = ProgressHandler.MSG_PROGRESS;
			msg.sendToTarget();
		}
	}

	@Override
	public void onSuccess() {
		progressHandler.sendEmptyMessage(ProgressHandler.MSG_COMPLETE);
	}

	@Override
	public void onCancel() {
		// A cancelled download removes the partial file before notifying.
		if (file != null && file.exists()) {
			file.delete();
		}
		progressHandler.sendEmptyMessage(ProgressHandler.MSG_CANCEL);
	}

	/**
	 * forward the download error to the listener on the main thread
	 */
	@Override
	public void onError(Exception e) {
		Message msg = progressHandler.obtainMessage();
		msg.obj = e;
		msg.what = ProgressHandler.MSG_FAIL;
		msg.sendToTarget();
	}

	/**
	 * the handler (consumer) for the listener {@link #l}, which is executed in
	 * the main thread.
	 *
	 */
	@SuppressLint("HandlerLeak")
	class ProgressHandler extends Handler {

		/**
		 * start the download request
		 */
		static final int MSG_START = 1;
		/**
		 * current download progress in percent
		 */
		static final int MSG_PROGRESS = 1 << 1;
		/**
		 * indicate the download request is completed
		 */
		static final int MSG_COMPLETE = 1 << 2;
		/**
		 * cancel the download request
		 */
		static final int MSG_CANCEL = 1 << 3;
		/**
		 * indicate the download request is operated with exception
		 */
		static final int MSG_FAIL = 1 << 4;

		public ProgressHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// stop call the handlers when the client cancel the request.
			if (l == null || cancelled) {
				return;
			}

			switch (msg.what) {
			case MSG_START:
				l.onStart();
				break;
			case MSG_PROGRESS:
				// The listener gets the percent out of 100, not byte counts.
				l.onProgress(msg.arg1, 100);
				break;
			case MSG_COMPLETE:
				// Completion, cancel and failure all set cancelled, so any later message is
				// ignored.
				cancelled = true;
				l.onSuccess();
				break;
			case MSG_CANCEL:
				cancelled = true;
				l.onCancel();
				break;
			case MSG_FAIL:
				cancelled = true;
				Exception e = (Exception) msg.obj;
				l.onError(e);
				break;
			default:
				break;
			}
		}
	}
}
