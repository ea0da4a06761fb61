package com.ralledor.core.utils

/**
 * The engine's periodic timer: event adds a repeating task.
 */
interface TimerEngine {
    fun event(task: () -> Unit)
    fun resume()
    fun suspend()
    fun cancel()
}
