package com.zennora.reader.bus;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last event dispatched of each class until a page takes it. Unlike a plain EventBus
 * post, which only reaches pages already listening, an event dispatched here also reaches a page
 * that is created afterwards (e.g. MainActivity started by the same link).
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();

    private final Map<Class<?>, Object> pending = new HashMap<>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    /** Keeps the event as the pending one of its class, replacing an older one. */
    public synchronized void dispatch(Object event) {
        if (event != null) {
            pending.put(event.getClass(), event);
        }
    }

    /** Takes the pending event of the class away, or null when there is none. */
    public synchronized <T> T take(Class<T> eventClass) {
        return eventClass.cast(pending.remove(eventClass));
    }
}
