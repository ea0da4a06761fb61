/*
 * A process-wide publish and subscribe hub. One static instance holds the listeners, and post
 * hands each event to every listener whose getTypes set contains the event's type. Delivery runs
 * at once on the caller's thread.
 */
package com.solsalor.ddpx.eventbus;

import com.solsalor.ddpx.eventbus.event.Event;
import com.solsalor.ddpx.eventbus.event.EventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public final class EventBus {
    private static final Logger LOGGER = Logger.getLogger(EventBus.class.getName());

    private static final EventBus instance = new EventBus();
    /**
     * CopyOnWriteArrayList lets post loop over a snapshot, so registering or unregistering inside
     * onReceive neither throws nor changes the delivery already under way.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    public void register(EventListener listener) {
        LOGGER.fine("Registering listener: " + listener);
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        LOGGER.fine("Unregistering listener: " + listener);
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A null event is logged and dropped. A listener registered twice gets each event twice, and
     * an exception from onReceive reaches the poster and skips the remaining listeners.
     */
    public void post(Event event) {
        LOGGER.fine("Posting event: "
                + ((event == null) ? null : event.getType()));
        if (event != null) {
            for (EventListener listener : listeners) {
                if (listener.getTypes().contains(event.getType())) {
                    listener.onReceive(event);
                }
            }
        }
    }
}
