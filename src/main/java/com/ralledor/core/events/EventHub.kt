/*
 * Keeps callbacks for one event type and runs them in registration order.
 */
package com.ralledor.core.events

import com.ralledor.core.Event
import com.ralledor.core.logging.mwarning

class EventHub<EventType : Event> {
    private val handlers = arrayListOf<(event: EventType) -> Unit>()

    fun notify(event: EventType) {
        handlers.forEach {
            try {
                it(event)
            } catch (e: Throwable) {
                mwarning("Event handler of [${event.name}] throws error: $e")
            }
        }
    }

    fun then(run: (event: EventType) -> Unit) {
        handlers += run
    }
}
