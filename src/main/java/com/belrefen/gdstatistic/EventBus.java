package com.belrefen.gdstatistic;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * String-keyed event bus of the statistics module: one listener per event name.
 */
public class EventBus {

    public interface EventListener {
        void onEvent(Map<String, Object> event);
    }

    private static final EventBus INSTANCE = new EventBus();

    private final Map<String, EventListener> listeners = new HashMap<>();
    private final Map<String, Boolean> syncFlags = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * @param sync true to deliver in the poster's thread, false to deliver on the main thread
     */
    public synchronized void register(String event, EventListener listener, boolean sync) {
        listeners.put(event, listener);
        syncFlags.put(event, sync);
    }

    public synchronized void unregister(String event) {
        listeners.remove(event);
        syncFlags.remove(event);
    }

    public void postEvent(String event) {
        postEvent(event, new HashMap<String, Object>());
    }

    public void postEvent(String event, final Map<String, Object> data) {
        final EventListener listener;
        final boolean sync;
        synchronized (this) {
            listener = listeners.get(event);
            sync = Boolean.TRUE.equals(syncFlags.get(event));
        }
        if (listener == null) {
            return;
        }
        if (sync) {
            listener.onEvent(data);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(data);
                }
            });
        }
    }
}
