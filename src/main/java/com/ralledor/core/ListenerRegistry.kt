/*
 * Calls a block on a console logger first, then on each listener in insertion order.
 */
package com.ralledor.core

object ListenerRegistry {
    val listeners = linkedMapOf<Any, Any>()
    val globalListener = ConsoleLogger()
    fun dispatch(block: (Any) -> Unit) {
        block(globalListener)
        listeners.entries.forEach { (_, l) -> block(l) }
    }
}
