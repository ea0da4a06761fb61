package com.ralledor.core.utils

import java.util.Timer
import java.util.TimerTask

class JvmTimerEngine : TimerEngine {
	private val timer = Timer()
	/**
	 * This is a separate timer, so cancel() and suspend() leave schedule() tasks running.
	 */
	private val scheduleTimer = Timer()

	override fun cancel() {
		timer.cancel()
	}

	override fun event(task: () -> Unit) {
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
	}

	override fun suspend() {
		// A cancelled Timer cannot restart, so a later event() throws IllegalStateException.
		timer.cancel()
	}
}
