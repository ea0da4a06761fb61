/*
 * Handles a game-role change while holding the tracker's mutex, so it runs one at a time with
 * OnUserChangedTask on the same tracker. It compares the current role with the last stored
 * OnlineData and either updates that session or ends it and starts a new one.
 */
package com.ralledor.core

import com.ralledor.core.entities.OnlineData
import com.ralledor.core.logging.mdebug
import kotlinx.coroutines.sync.withLock

class OnRoleChangedTask(private val listener: OnlineTracker) {

    suspend fun onRoleChanged() {
        listener.mutex.withLock {
            val cacheData = SdkGlobals.gameRole?.let {
                OnlineData(
                    playerId = SdkGlobals.getPlayerId(), gameRole = it
                )
            } ?: OnlineData()

            val lastData = listener.loadOnlineData()

            mdebug("[OnlineListener]: onRoleChanged() -> $cacheData")

            // If roleId and serverId match, only level and vipLevel are refreshed and recorded. A
            // new server ends the old session and reports sdkRoleUseStart.
            if (lastData.roleId == cacheData.roleId && lastData.serverId == cacheData.serverId) {
                lastData.level = cacheData.level
                lastData.vipLevel = cacheData.vipLevel

                lastData.recording()
            } else {
                listener.endPlay(lastData, true)

                mdebug("[OnlineListener]: startPlay() -> $cacheData")

                if (!cacheData.isInvalid) {
                    cacheData.recording()
                    listener.reportOnlineEvent("sdkRoleUseStart", cacheData)
                }
            }
        }
    }

}
