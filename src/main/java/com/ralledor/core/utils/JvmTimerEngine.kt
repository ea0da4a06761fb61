/*
 * Runs tasks every 10 seconds on java.util.Timer, with the first run immediately. Tasks given to
 * event are remembered so that resume can schedule them again on a fresh timer. Tasks given to
 * schedule use a second timer that suspend and resume leave alone.
 */
package com.ralledor.core.utils

import java.util.Timer
import java.util.TimerTask

class JvmTimerEngine : TimerEngine {
	private var timer = Timer()
	private var suspended = false
	private val events = mutableListOf<() -> Unit>()
	private val scheduleTimer = Timer()

	override fun cancel() {
		timer.cancel()
	}

	override fun event(task: () -> Unit) {
		events.add(task)
		timer.schedule(object : TimerTask() {
			override fun run() {
				task()
			}
		}, 0, 10000)
	}

	fun schedule(task: () -> Unit) {
		scheduleTimer.schedule(object : TimerTask() {
			override fun run() {
				task()
			}
		}, 0, 10000)
	}

	override fun resume() {
		if (suspended) {
			timer = Timer()
			suspended = false
			// The list is copied and then cleared because event() adds each task to it again.
			val registered = events.toList()
			events.clear()
			registered.forEach { event(it) }
		}
	}

	override fun suspend() {
		// A cancelled Timer cannot restart, so resume() creates a new one and schedules the events again.
		timer.cancel()
		suspended = true
	}
}
