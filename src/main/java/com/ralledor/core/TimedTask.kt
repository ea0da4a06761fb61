/*
 * Pairs an action with a period, by default 10, for TimedQueue.
 */
package com.ralledor.core

class TimedTask(val action: () -> Unit) {
    var period: Int = 10
}
