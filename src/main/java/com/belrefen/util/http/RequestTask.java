package com.belrefen.util.http;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * <p>
 * Base class for HTTP requests performed in an {@link AsyncTask}. The request
 * runs in the background and the callback is notified on the UI thread.
 * <h2>Usage</h2>
 * extend this class, then call {@link #start()} in your UI (main) thread to
 * launch the request.
 * </p>
 */

public abstract class RequestTask extends AsyncTask {

	/**
	 * request method via GET
	 * 
	 * @see #method
	 */
	protected static final int TYPE_GET = 0;

	/**
	 * request method via POST
	 * 
	 * @see #method
	 */
	protected static final int TYPE_POST = 1;

	/**
	 * the request code passed back to the callback
	 */
	protected short code;

	/**
	 * the request method, {@link #TYPE_GET} or {@link #TYPE_POST}
	 */
	protected int method;

	/**
	 * the request URL; nothing is requested when it is empty
	 */
	protected String url;

	/**
	 * whether to wait a short time before sending the request
	 */
	protected boolean delayed;

	/**
	 * the Cookies needed to process the request operation
	 */
	protected ArrayList<Cookie> cookies;

	/**
	 * the callback notified when the task has finished
	 */
	private RequestContext callback;

	/**
	 * @param callback
	 *            the hook that need to be executed after the thread has
	 *            finished.
	 * @param code
	 *            the request code passed back to the hook
	 * @see #code
	 */
	public RequestTask(RequestContext callback, short code) {
		this.callback = callback;
		this.code = code;
		method = TYPE_GET;
		cookies = null;
		delayed = true;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		this.deliverResult((Void) result);
	}

	/**
	 * execute the thread. You can only call this method in the UI (main) thread
	 * 
	 */
	public final void start() {
		// AsyncTask must be executed from the main thread, and each instance only once.
		this.execute(new Void[] { null });
	}

	protected final Void runRequest(Void... params) {

		// delayed is true by default, adding a 386 ms pause before every request. An interrupt
		// just ends the pause.
		if (delayed) {
			// controls the operation speed
			try {
				Thread.sleep(386);
			} catch (Exception e) {
			}
		}

		// Parameters are built on the background thread, even when url is empty.
		Map<String, String> parameters = buildParams();
		// With no url nothing is sent, but onPostExecute still notifies the callback.
		if (url != null && url.length() > 0) {

			try {
				switch (method) {
				case TYPE_POST:
					// The parameters decide the call. With none, the cookies are sent; with some,
					// they are posted as a form without the cookies. method only chooses bytes
					// versus text.
					if (parameters == null || parameters.size() <= 0) {
						onBytes(HttpUtils.getBytes(url, cookies));
					} else {
						onBytes(HttpUtils.postForm(url, parameters));
					}
					break;
				case TYPE_GET:
				default:
					if (parameters == null || parameters.size() <= 0) {
						onText(HttpUtils.getString(url, cookies));
					} else {
						onText(HttpUtils.postFormString(url, parameters));
					}
					break;
				}
			} catch (Exception e) {
				// The callback is still notified after an error. The results of onBytes and onText
				// are ignored.
				onError(e);
			}
		}
		return null;
	}

	/**
	 * be executed after {@link #runRequest(Void...)} to handle the post-response
	 * logic.
	 */
	protected final void deliverResult(Void result) {
		// Fires once. Clearing callback afterwards releases it, and detach() before completion
		// suppresses it.
		if (callback != null) {
			callback.onTaskComplete(code);
		}
		callback = null;
		onFinish();
	}

	/**
	 * this method is used to specify any POST data
	 * 
	 * @return the request parameters; when null or empty, the request is sent
	 *         with the {@link #cookies} instead
	 */
	protected abstract Map<String, String> buildParams();

	/**
	 * called by {@link #runRequest(Void...)} when result has been received in
	 * bytes. The result is returned as byte[] array.
	 * <p>
	 * this method is execute in background thread.
	 * </p>
	 * 
	 * @param result
	 * @return parse response successful or not
	 * @throws Exception
	 */
	protected boolean onBytes(byte[] result) throws Exception {
		return true;
	}

	/**
	 * the last step of executing a task, cleans up every thing
	 */
	protected void onFinish() {
	}

	/**
	 * detach the callback so that it is not notified when the task finishes
	 */
	public final void detach() {
		callback = null;
	}

	/**
	 * called by {@link #runRequest(Void...)} when result has been received in
	 * text. The result is returned as String object.
	 * <p>
	 * this method is execute in background thread.
	 * </p>
	 * 
	 * @param result
	 * @return parse response successful or not
	 * @throws Exception
	 */
	protected boolean onText(String result) throws Exception {
		return true;
	}

	protected void onError(Exception e) {
	}

}
