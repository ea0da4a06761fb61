/*
 * Performs one online-time recording tick under the store's mutex, skipping it while the engine
 * reports isEnterBack, and passes valid data to endPlay.
 */
package com.ralledor.core

import com.ralledor.core.entities.OnlineData
import com.ralledor.core.logging.mdebug
import kotlinx.coroutines.sync.withLock

class OnlineHeartbeatJob(private val store: OnlineTracker) {
    suspend fun run() {
        store.mutex.withLock {
            // Returning from run inside withLock releases the mutex, so nothing is recorded on
            // that tick.
            if (SdkGlobals.engine?.isEnterBack() == true) return@run

            val lastData: OnlineData = store.loadOnlineData()
            mdebug("[OnlineListener]: doRecordingByTimer() -> last:$lastData")

            // Invalid data only has its time reset and is never passed to endPlay.
            if (lastData.isInvalid) {
                lastData.resetTime()
                mdebug("[OnlineListener]: doRecordingByTimer() -> lastData.isInvalid=true -> $lastData")
            } else {
                // Loading and ending happen under the same lock, so no other holder of store.mutex
                // can change the data between the two steps.
                store.endPlay(lastData, false)
            }
        }
    }
}
