/*
 * Runs each TimedTask whose period divides the elapsed time, which grows by 10 on every engine
 * tick. start registers the tick handler and may run only once.
 */
package com.ralledor.core

import com.ralledor.core.utils.TimerEngine
import java.util.ArrayList

class TimedQueue(private val engine: TimerEngine) {
    val tasks = ArrayList<TimedTask>()
    private var elapsed = 0
    private var started = false

    fun start() {
        if (started) throw IllegalStateException("Queue is already started")
        started = true
        engine.event { onTick() }
        engine.resume()
    }

    private fun onTick() {
        elapsed += 10
        for (task in tasks) {
            if (elapsed % task.period == 0) {
                task.action()
            }
        }
    }
}
