/*
 * Connection status listener that forwards a successful connect to a SessionListener and marks
 * itself closed on any other status code. Sessions poll the closed flag to end their wait loops.
 */
package com.belrefen.zhibo.bbb.connection;

import com.smaxe.uv.client.INetConnection;

import java.util.Map;

public final class ConnectListener 
		extends INetConnection.ListenerAdapter{

	private SessionListener callback;

    /**
     * Volatile because onNetStatus and release write it while a session's polling thread reads it.
     */
    public volatile boolean closed = false;

	public ConnectListener(final SessionListener listener) {
        callback = listener;
    }

    @Override
    public final void onAsyncError(final INetConnection connection, final String message, final Exception e) {
    }

    @Override
    public final void onIOError(final INetConnection connection, final String message) {
    }

    @Override
    public final void onNetStatus(final INetConnection connection, final Map<String, Object> info) {
        if ("NetConnection.Connect.Success".equals(info.get("code"))) {
            if (callback != null) {
                callback.onConnected();
            }
        } else {
            closed = true;
            if (callback != null) {
                callback.onDisconnected();
            }
        }
    }

    /**
     * Marks the listener closed and drops the callback, so later status events reach no session.
     */
    public final void release() {
        closed = true;
        callback = null;
    }

}
