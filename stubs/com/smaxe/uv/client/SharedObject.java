package com.smaxe.uv.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the Juv RTMP client: a remote shared object; the live-server stand-in answers the
 * connect with a "sync", heard as one change of code 0.
 */
public class SharedObject implements ISharedObject {

	private final String name;
	private final List<ISharedObject.IListener> listeners = new CopyOnWriteArrayList<>();
	private NetConnection connection;

	public SharedObject(String name) {
		this.name = name;
	}

	public void addEventListener(ISharedObject.IListener listener) {
		listeners.add(listener);
	}

	public void client(Object client) {
		// no shared object calls are sent
	}

	public void connect(NetConnection connection, String name) {
		this.connection = connection;
		connection.register(this, this.name);
		try {
			connection.send(new JSONObject().put("t", "so").put("name", this.name));
		} catch (Exception e) {
			for (ISharedObject.IListener l : listeners)
				l.onAsyncError(this, "connect", e);
		}
	}

	public void close() {
		listeners.clear();
		connection = null;
	}

	void sync() {
		List<ISharedObject.Change> changes = new ArrayList<>();
		changes.add(new ISharedObject.Change(0));
		for (ISharedObject.IListener l : listeners)
			l.onSync(this, changes);
	}
}
