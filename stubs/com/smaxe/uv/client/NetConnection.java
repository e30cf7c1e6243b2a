/*
 * Unlike the RTMP client it imitates, no RTMP handshake or AMF encoding takes place: connect opens
 * a plain TCP socket read on a daemon thread, calls go out as JSON lines written under a lock,
 * results reach a responder by an id assigned only when one is given, and audio, shared-object
 * syncs and server invokes are routed by stream id, object name and method name with arity.
 */
package com.smaxe.uv.client;

import com.smaxe.uv.Responder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Juv RTMP client (com.smaxe.uv, commercial, not available). Instead of RTMP it
 * speaks one JSON object per line over TCP with the live-server stand-in (stubs/liveserver) at the
 * host and port of the rtmp:// URL:
 * <pre>
 * client: {"t":"connect","app":"/app/room","args":[..]}  {"t":"call","id":n,"method":m,"args":[..]}
 *         {"t":"play","sid":n,"stream":name}  {"t":"closeStream","sid":n}  {"t":"so","name":name}
 * server: {"t":"status","code":c}  {"t":"result","id":n,"value":v}  {"t":"invoke","method":m,"args":[..]}
 *         {"t":"audio","sid":n,"data":base64}  {"t":"sync","name":name}
 * </pre>
 * Objects arrive as LinkedHashMap, arrays as ArrayList; "invoke" calls the public method of that
 * name and arity on the {@link #client(Object)} object. Callbacks run on the reader thread.
 */
public class NetConnection implements INetConnection {

	private final List<ListenerAdapter> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, Object> configuration = new HashMap<>();
	private final Map<Integer, Responder> responders = new ConcurrentHashMap<>();
	private final Map<Integer, NetStream> streams = new ConcurrentHashMap<>();
	private final Map<String, SharedObject> sharedObjects = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();
	private volatile Object client;
	private volatile Socket socket;
	private volatile OutputStream out;
	private volatile boolean connected;
	private volatile boolean closing;

	public NetConnection() {
	}

	public void addEventListener(ListenerAdapter listener) {
		listeners.add(listener);
	}

	public void client(Object client) {
		this.client = client;
	}

	public Map<String, Object> configuration() {
		return configuration;
	}

	public boolean connected() {
		return connected;
	}

	/** Connects in the background; the listeners hear Success or another code. */
	public void connect(final String url, final Object... args) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URI uri = new URI(url);
					Socket s = new Socket();
					s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
					socket = s;
					out = s.getOutputStream();
					send(new JSONObject().put("t", "connect").put("app", uri.getPath()).put("args", encode(args)));
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					String line;
					while ((line = in.readLine()) != null) {
						receive(new JSONObject(line));
					}
				} catch (Exception e) {
					if (!closing) {
						for (ListenerAdapter l : listeners)
							l.onIOError(NetConnection.this, String.valueOf(e));
					}
				}
				boolean was = connected;
				connected = false;
				status(was ? "NetConnection.Connect.Closed" : "NetConnection.Connect.Failed");
			}
		}, "juv-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void call(String method, Responder responder, Object... args) {
		try {
			JSONObject m = new JSONObject().put("t", "call").put("method", method).put("args", encode(args));
			if (responder != null) {
				int id = ids.incrementAndGet();
				responders.put(id, responder);
				m.put("id", id);
			}
			send(m);
		} catch (Exception e) {
			for (ListenerAdapter l : listeners)
				l.onAsyncError(this, method, e);
		}
	}

	public void close() {
		closing = true;
		connected = false;
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			// already closed
		}
	}

	int register(NetStream stream) {
		int sid = ids.incrementAndGet();
		streams.put(sid, stream);
		return sid;
	}

	void unregister(int sid) {
		streams.remove(sid);
	}

	void register(SharedObject so, String name) {
		sharedObjects.put(name, so);
	}

	final synchronized void send(JSONObject message) throws Exception {
		if (out == null)
			throw new IllegalStateException("not connected");
		out.write((message.toString() + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private void receive(JSONObject m) throws Exception {
		String t = m.optString("t");
		if ("status".equals(t)) {
			String code = m.optString("code");
			if ("NetConnection.Connect.Success".equals(code))
				connected = true;
			status(code);
		} else if ("result".equals(t)) {
			Responder r = responders.remove(m.optInt("id"));
			if (r != null)
				r.onResult(decode(m.opt("value")));
		} else if ("invoke".equals(t)) {
			invoke(m.optString("method"), (List<?>) decode(m.optJSONArray("args")));
		} else if ("audio".equals(t)) {
			NetStream s = streams.get(m.optInt("sid"));
			if (s != null)
				s.deliver(Base64.getDecoder().decode(m.optString("data")));
		} else if ("sync".equals(t)) {
			SharedObject so = sharedObjects.get(m.optString("name"));
			if (so != null)
				so.sync();
		}
	}

	private void invoke(String name, List<?> args) {
		Object target = client;
		if (target == null)
			return;
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.size()) {
				try {
					method.invoke(target, args.toArray());
				} catch (Exception e) {
					for (ListenerAdapter l : listeners)
						l.onAsyncError(this, name, e);
				}
				return;
			}
		}
	}

	private void status(String code) {
		Map<String, Object> info = new HashMap<>();
		info.put("code", code);
		for (ListenerAdapter l : listeners)
			l.onNetStatus(this, info);
	}

	static Object encode(Object o) throws Exception {
		if (o == null)
			return JSONObject.NULL;
		if (o instanceof Map) {
			JSONObject j = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				j.put(String.valueOf(e.getKey()), encode(e.getValue()));
			return j;
		}
		if (o instanceof Object[]) {
			JSONArray a = new JSONArray();
			for (Object x : (Object[]) o)
				a.put(encode(x));
			return a;
		}
		if (o instanceof List) {
			JSONArray a = new JSONArray();
			for (Object x : (List<?>) o)
				a.put(encode(x));
			return a;
		}
		return o;
	}

	static Object decode(Object o) throws Exception {
		if (o == null || o == JSONObject.NULL)
			return null;
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			LinkedHashMap<String, Object> m = new LinkedHashMap<>();
			for (Iterator<String> k = j.keys(); k.hasNext();) {
				String key = k.next();
				m.put(key, decode(j.get(key)));
			}
			return m;
		}
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			ArrayList<Object> l = new ArrayList<>();
			for (int i = 0; i < a.length(); i++)
				l.add(decode(a.get(i)));
			return l;
		}
		return o;
	}
}
