package com.ralledor.core

/**
 * Hands each dispatched ReasonEvent to every listener, in the order they were added.
 */
class ReasonEventBus {
    private val listeners = mutableListOf<(ReasonEvent) -> Unit>()

    fun addListener(listener: (ReasonEvent) -> Unit) {
        synchronized(listeners) { listeners += listener }
    }

    fun dispatch(event: ReasonEvent) {
        synchronized(listeners) { listeners.toList() }.forEach { it(event) }
    }
}
