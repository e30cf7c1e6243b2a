package com.smaxe.uv.client;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Juv RTMP client: a remote shared object and its listener.
 */
public interface ISharedObject {

	interface IListener {

		void onAsyncError(ISharedObject so, String message, Exception e);

		void onNetStatus(ISharedObject so, Map<String, Object> info);

		void onSync(ISharedObject so, List<Change> changes);
	}

	/** One change of a sync; code 0 = the object was (re)loaded. */
	class Change {

		public int code;

		public Change(int code) {
			this.code = code;
		}
	}
}
