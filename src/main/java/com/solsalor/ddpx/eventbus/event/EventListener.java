/*
 * EventBus calls onReceive only for events whose type is in getTypes.
 */
package com.solsalor.ddpx.eventbus.event;

import java.util.Set;

public interface EventListener {
    Set<EventType> getTypes();

    void onReceive(Event event);
}
