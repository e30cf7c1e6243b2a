package com.belrefen.gdstatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * String-keyed event bus of the statistics module: one listener per event name, called in the
 * poster's thread.
 */
public class EventBus {

    public interface EventListener {
        void onEvent(Map<String, Object> event);
    }

    private static final EventBus INSTANCE = new EventBus();

    private final Map<String, EventListener> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * @param sync every caller asks for delivery in the poster's thread, the only one this bus has
     */
    public synchronized void register(String event, EventListener listener, boolean sync) {
        listeners.put(event, listener);
    }

    public synchronized void unregister(String event) {
        listeners.remove(event);
    }

    public void postEvent(String event) {
        postEvent(event, new HashMap<String, Object>());
    }

    public void postEvent(String event, Map<String, Object> data) {
        EventListener listener;
        synchronized (this) {
            listener = listeners.get(event);
        }
        if (listener != null) {
            listener.onEvent(data);
        }
    }
}
