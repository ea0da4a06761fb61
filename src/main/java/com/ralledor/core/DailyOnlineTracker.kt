package com.ralledor.core

import com.ralledor.core.tracking.TrackingKit

class DailyOnlineTracker(private val reporter: TrackingKit) {

    private val store = SdkGlobals.storageHelper

    // 上报从 fromLevel 到 toLevel（含），每个级别一个事件，进度写入本地存储
    fun reportLevelRange(fromLevel: Int, toLevel: Int, maxKey: String = "ol_lv_max") {
        // Levels are capped at 12. When fromLevel is above the cap or above toLevel, nothing is
        // reported and the stored max is unchanged.
        val actEnd = toLevel.coerceAtMost(12)
        if (fromLevel > actEnd || fromLevel > 12) return
        val startLevel = fromLevel
        val endLevel = actEnd

        for (l in startLevel..endLevel) {
            reporter.logEvent("sdkDeviceDailyUseTime_$l", null, 13)
        }

        // Stores the last level sent under maxKey (today's or yesterday's), which callers read to
        // skip levels already reported.
        store.writeValue(maxKey, (endLevel).toString())
    }
}
