/*
 * Runs on app activation under the tracker's mutex: stamps the last saved online record with the
 * current time in seconds and ends its play session against the current role's data.
 */
package com.ralledor.core

import com.ralledor.core.entities.OnlineData
import com.ralledor.core.logging.mdebug
import kotlinx.coroutines.sync.withLock

class OnAppActiveCoroutine(private val owner: OnlineTracker) {
    suspend operator fun invoke() = owner.mutex.withLock {

        // 获取上次时间戳和数据
        val lastData = owner.loadOnlineData()
        // Without a game role, the current record is a default OnlineData, whose ids then decide
        // the comparison below.
        val currentData = SdkGlobals.gameRole?.let {
            OnlineData(playerId = SdkGlobals.getPlayerId(), gameRole = it)
        } ?: OnlineData()

        mdebug("[OnlineListener]: onAppActive() -》 last："+lastData)
        mdebug("[OnlineListener]: onAppActive() -》 currentData："+currentData)

        lastData.recordTime = TimeUtils.currentTimeSeconds()

        // A change of role or server makes endPlay receive true.
        if (lastData.roleId == currentData.roleId && lastData.serverId == currentData.serverId) {
            owner.endPlay(lastData, false)
        } else {
            owner.endPlay(lastData, true)
        }
    }
}
