package localserver;

/**
 * An error answer of the local API server: its status and message go into the envelope's
 * "status" and "ret", with data when the app reads data even on failure.
 */
public class ApiError extends Exception {
	public final int status;
	public final Object data;

	public ApiError(int status, String msg) {
		this(status, msg, null);
	}

	public ApiError(int status, String msg, Object data) {
		super(msg);
		this.status = status;
		this.data = data;
	}
}
