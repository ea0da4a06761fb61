/*
 * Handles a user change while holding the tracker's shared mutex: an invalid stored session only
 * has its time reset, and a valid one is ended with isClear = true.
 */
package com.ralledor.core

import com.ralledor.core.logging.mdebug
import kotlinx.coroutines.sync.withLock

internal class OnUserChangedTask(private val listener: OnlineTracker) {
    suspend fun onUserChanged() {
        listener.mutex.withLock {
            val lastData = listener.loadOnlineData()

            mdebug("[OnlineListener]: onUserChanged() -> $lastData")

            if (lastData.isInvalid) {
                lastData.resetTime()

                mdebug("[OnlineListener]: onPlayerChanged() -> lastData.isInvalid=true -> $lastData")
            } else {
                listener.endPlay(lastData, isClear = true)
            }
        }
    }
}
