package com.belrefen.util.http;

/**
 * Callback of a {@link RequestThread} or {@link RequestTask}: told on the main thread when the
 * request ends, with the request code (an {@code ApiResponse} ORs its result type into it).
 */
public interface RequestContext {

	void onTaskComplete(short status);
}
