package com.smaxe.uv.client;

import java.util.Map;

/**
 * Stand-in for the Juv RTMP client: a connection and its event listener.
 */
public interface INetConnection {

	/** Told of the connection's status ("code" NetConnection.Connect.Success, .Closed, .Failed, .Rejected). */
	abstract class ListenerAdapter {

		public ListenerAdapter() {
		}

		public void onAsyncError(INetConnection connection, String message, Exception e) {
		}

		public void onIOError(INetConnection connection, String message) {
		}

		public void onNetStatus(INetConnection connection, Map<String, Object> info) {
		}
	}
}
