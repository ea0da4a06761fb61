/*
 * Runs on app deactivation under the tracker's mutex: loads the last saved online record, resets
 * its time when the record is invalid and refreshes it otherwise, logging the result.
 */
package com.ralledor.core

import com.ralledor.core.logging.mdebug
import kotlinx.coroutines.sync.withLock

class OnAppInactiveCoroutine(private val owner: OnlineTracker) {
    suspend operator fun invoke() = owner.mutex.withLock {
        mdebug("[OnlineListener]: onAppInactive()")

        // 获取上次时间戳和数据
        val lastData = owner.loadOnlineData()

        if (lastData.isInvalid) {
            lastData.resetTime()

             mdebug("[OnlineListener]: onAppInactive() -> lastData.isInvalid=true -> "+lastData)
        } else {
            lastData.refresh()
             mdebug("[OnlineListener]: onAppInactive() -> "+lastData)
        }
    }
}
