/*
 * Logs level and VIP progression events through a TrackingKit and reports the held game role to
 * the account service. Each tracking method builds one data map and logs it under a general event
 * name, then under two names carrying the new level. uploadRole only reports once role has been
 * set.
 */
package com.ralledor.core

import com.ralledor.core.entities.GameRole
import com.ralledor.core.tracking.TrackingKit

class LevelTracker(val tracker: TrackingKit) {
    var role: GameRole? = null

    fun trackVipLevelUp(level: Int, vipLevelBefore: Int, vipLevelAfter: Int) {
        // Both vip_level and new_vip_level carry the level after the change.
        val data = mapOf(
            "level" to level,
            "vip_level" to vipLevelAfter,
            "old_vip_level" to vipLevelBefore,
            "new_vip_level" to vipLevelAfter
        )
        tracker.logEvent("sdkVipLevelUp", data)
        // VIP level 3 logs "sdkVipLevelUp_3" and "sdkAchieveVipLevel_3", both passing 24 as the
        // extra argument.
        tracker.logEvent("sdkVipLevelUp_" + vipLevelAfter, data, 24)
        tracker.logEvent("sdkAchieveVipLevel_" + vipLevelAfter, data, 24)
    }

    fun trackLevelUp(levelBefore: Int, levelAfter: Int, vipLevel: Int) {
        val data = mapOf(
            "level" to levelAfter,
            "old_level" to levelBefore,
            "new_level" to levelAfter,
            "vip_level" to vipLevel
        )
        tracker.logEvent("sdkLevelUp", data)
        // Per-level names embed the new level, e.g. level 5 logs "sdkLevelUp_5" and
        // "sdkAchieveLevel_5".
        tracker.logEvent("sdkLevelUp_" + levelAfter, data, 28)
        tracker.logEvent("sdkAchieveLevel_" + levelAfter, data, 24)
    }

    internal fun uploadRole() {
        // A null role ends the upload without a report.
        val role = this.role.takeIf { it != null } ?: return
        // Skips the upload when the roleId is empty or "0", or the serverId is empty.
        if (role.roleId.isEmpty() || role.roleId == "0" || role.serverId.isEmpty()) return

        ServiceLocator.accountService.reportGameRole(role)
    }
}
