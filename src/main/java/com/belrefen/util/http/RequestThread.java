package com.belrefen.util.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Worker thread that sends one request after a delay and reports completion to its callback on the
 * main thread through MainHandler.
 */
public abstract class RequestThread extends Thread {

	/**
	 * the response is delivered as a {@link String}
	 * 
	 * @see #responseType
	 */
	protected static final int DATA_TEXT = 1;
	/**
	 * the response is delivered as byte[]
	 * 
	 * @see #responseType
	 */
	protected static final int DATA_BYTES = 2;

	/**
	 * how long to sleep the current thread before the requesting is sought
	 * 
	 * @see #run()
	 */
	protected int delayMillis = 386;

	/**
	 * indicate whether the request has cancelled or not . <code>true</code>
	 * indicate the request has cancelled.
	 * 
	 * @see #cancel()
	 * @see #isCancelled()
	 */
	private volatile boolean cancelled;

	/**
	 * the callback for the thread
	 */
	private RequestContext callback;

	/**
	 * the URL for {@link HttpRequest}
	 */
	protected String url;

	/**
	 * the HTTP method of the request: 1 - GET, 2 - POST
	 */
	private int methodType;

	/**
	 * the request signal
	 */
	protected short requestCode;

	/**
	 * the requesting result data type which the class should use ({@link String}
	 * or byte[]).
	 * 
	 * @see #DATA_TEXT
	 * @see #DATA_BYTES
	 */
	protected int responseType;

	/**
	 * the HTTP parameters for the {@link HttpRequest}
	 */
	public Map<String, String> params;

	/**
	 * the Handler for the current thread to send a message to inform the thread
	 * is end
	 */
	private Handler handler;

	/**
	 * the client that performs the request
	 */
	protected HttpRequest httpClient;

	/**
	 * when set, the request body is supplied by {@link #createBodyWriter()}
	 */
	private boolean multipart;

	public RequestThread(RequestContext callback, short requestCode) {
		this.requestCode = requestCode;
		this.callback = callback;
		// get the data which is a {@link String} object
		responseType = DATA_TEXT;
		// default is use HTTP POST method to send request
		methodType = HttpRequest.TYPE_POST;
		httpClient = new HttpRequest();

		// The handler keeps only a weak reference to the callback captured here, so the callback
		// may be collected before completion.
		handler = new MainHandler(Looper.getMainLooper(), callback);
	}

	/**
	 * set thread process type
	 * 
	 * @param methodType
	 *            the request type, should be {@link HttpRequest#TYPE_GET} or {@link HttpRequest#TYPE_POST}
	 * @see #methodType
	 */
	public void setRequestType(final int methodType) {
		// Anything but TYPE_GET or TYPE_POST throws and leaves the current type unchanged.
		if (methodType != HttpRequest.TYPE_GET && methodType != HttpRequest.TYPE_POST) {
			throw new IllegalArgumentException("requestType must be " + "GET" + " or " + "POST");
		} else {
			this.methodType = methodType;
		}
	}

	/**
	 * send the request with the body from {@link #createBodyWriter()}
	 * 
	 * @see #multipart
	 */
	protected final void setMultipart() {
		// Multipart requests always POST, whatever setRequestType chose.
		multipart = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * call this method to cancel current request
	 */
	public final void cancel() {
		// Set before stopping the client, so the background thread skips onText/onBytes for a
		// response already in flight and MainHandler returns without notifying.
		cancelled = true;

		if (httpClient != null) {
			httpClient.cancel();
		}
		// MainHandler notifies through its own weak reference, so clearing this field alone does
		// not stop the notification; cancelled does.
		detachCallback();
		onFinish();
	}

	/**
	 * detach the current request callback.
	 */
	public final void detachCallback() {
		callback = null;
	}

	/**
	 * when override this method, you should call the super method or else the
	 * client cannot cancel request after you call {@link #cancel()}
	 */
	@Override
	public void run() {
		if (delayMillis > 0) {
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Parameters are built on this thread after the delay and handed to the client even when
		// cancelled or url is empty.
		params = buildParams();
		httpClient.setParams(params);
		if (!cancelled && !TextUtils.isEmpty(url)) {
			if (multipart) {
				postWithBodyWriter();
			} else {
				sendRequest();
			}
		}
		// Sent on every path, including cancel and an empty url; the handler decides whether to
		// act.
		handler.sendEmptyMessage(MainHandler.MSG_FINISH);
	}

	/**
	 * perform the HTTP request with the given parameters via POST method
	 */
	private void postWithBodyWriter() {
		// A null from the default createBodyWriter is passed to the client unchanged.
		HttpRequest.BodyWriter writer = createBodyWriter();
		httpClient.setBodyWriter(writer);

		try {
			switch (responseType) {
			case DATA_BYTES:
				byte[] response = httpClient.postBytes(url);
				if (!cancelled) {
					onBytes(response);
				}
				break;
			default:
				String data = httpClient.postString(url);
				if (!cancelled) {
					onText(data);
				}
				break;
			}
		} catch (Exception e) {
			onError(e);
		}
	}

	/**
	 * perform the HTTP request with the given parameters via GET or POST method
	 */
	private void sendRequest() {
		// Only TYPE_GET uses GET; the default TYPE_POST posts.
		final boolean isGet = methodType == HttpRequest.TYPE_GET;
		try {
			switch (responseType) {
			case DATA_BYTES:
				byte[] response = isGet ? httpClient.getBytes(url) : httpClient.postBytes(url);
				if (!cancelled) {
					onBytes(response);
				}
				break;
			default:
				String data = isGet ? httpClient.getString(url) : httpClient.postString(url);
				if (!cancelled) {
					onText(data);
				}
				break;
			}
		} catch (Exception e) {
			onError(e);
		}
	}

	/**
	 * the body writer used for the request after {@link #setMultipart()} has
	 * been called; <code>null</code> by default
	 * 
	 * @return
	 */
	public HttpRequest.BodyWriter createBodyWriter() {
		return null;
	}

	/**
	 * create the parameters for the request
	 * 
	 * @return the request parameters
	 * @see #url
	 */
	protected abstract Map<String, String> buildParams();

	/**
	 * called in the background thread with the response data when the
	 * responseType is {@link #DATA_BYTES}
	 * 
	 * @param bytes
	 *            the response data entity
	 * @throws Exception
	 * @see #onText(String)
	 */
	protected void onBytes(byte[] bytes) throws Exception {
	}

	/**
	 * do some operation to handle the response data entity. Is is called in
	 * background thread just after the request executed.
	 * 
	 * @param result
	 *            The response data result.
	 * @throws Exception
	 */
	protected void onText(String result) throws Exception {
	}

	/**
	 * called when the thread is stopped, include the user canceling operation
	 * and the end of the request.
	 */
	protected void onFinish() {
	}

	/**
	 * called when the request throws an exception
	 */
	protected void onError(Exception e) {
	}

	/**
	 * dispatches the end of the request to the callback on the main thread
	 */
	class MainHandler extends Handler {

		/**
		 * finish the current thread
		 */
		static final int MSG_FINISH = 1;
		/**
		 * a {@link WeakReference} of {@link #callback}
		 */
		private WeakReference<RequestContext> callbackRef;

		public MainHandler(Looper looper, RequestContext context) {
			super(looper);
			callbackRef = new WeakReference<RequestContext>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// cancelled doubles as the done flag. Once cancel() or a first MSG_FINISH sets it,
			// later messages do nothing, so the handler never calls onFinish after cancel()
			// already has.
			if (cancelled || msg.what != MSG_FINISH) {
				return;
			}

			// safely set flag
			cancelled = true;
			// dispatch callback
			if (callbackRef != null && callbackRef.get() != null) {
				callbackRef.get().onTaskComplete(requestCode);
				callbackRef.clear();
				detachCallback();
			}
			// release the request client
			httpClient = null;
			// do operation
			onFinish();
		}
	}
}
