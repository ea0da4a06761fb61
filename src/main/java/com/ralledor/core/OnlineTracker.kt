/*
 * Turns role, player and app lifecycle signals into online-time reports, and keeps a daily total
 * of use time in local storage. Each public hook launches a task on a main-thread supervisor scope
 * and hands it this tracker. endPlay closes a session and reportOnlineEvent logs it. For
 * sdkRoleUseTime, reportOnlineEvent also adds the seconds to the day's stored total and fires one
 * daily event per 600 seconds crossed, through DailyOnlineTracker. The keys ol_date, ol_total and
 * ol_lv_max, with their _y copies for yesterday, carry this state between runs.
 */
package com.ralledor.core

import com.ralledor.core.entities.OnlineData
import com.ralledor.core.logging.mdebug
import com.ralledor.core.tracking.TrackingKit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class OnlineTracker(val trackingKit: TrackingKit) {
    /**
     * With SupervisorJob, a failure in one launched task leaves the scope and the other tasks
     * running.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * It is public so that the task objects given this tracker can lock it; nothing in this class
     * locks it.
     */
    val mutex = Mutex()

    /**
     * Built only on the first sdkRoleUseTime report with positive seconds.
     */
    private val dailyTracker by lazy { DailyOnlineTracker(trackingKit) }

    fun onRoleUpdate() {
        scope.launch { OnRoleChangedTask(this@OnlineTracker).onRoleChanged() }
    }

    fun onPlayerSwitched() {
        scope.launch { OnUserChangedTask(this@OnlineTracker).onUserChanged() }
    }

    fun recordOnlineTimer() {
        scope.launch { OnlineHeartbeatJob(this@OnlineTracker).run() }
    }

    fun onBecomeActive() {
        scope.launch { OnAppActiveCoroutine(this@OnlineTracker)() }
    }

    fun onEnterBack() {
        scope.launch { OnAppInactiveCoroutine(this@OnlineTracker)() }
    }

    fun endPlay(data: OnlineData, isClear: Boolean) {
        mdebug("[OnlineListener]: endPlay() -> isClear=${isClear} -》 ${data} ")
          // Invalid data returns at once, without reporting, clearing or resetting.
          if (data.isInvalid) return
        val currentTime = TimeUtils.currentTimeSeconds()
        // Example: recordTime 1000, now 1300 and no duration stored gives a duration of 300
        // seconds.
        if (data.onlineDuration <= 0 && currentTime > data.recordTime) {
            // 未记录时长时按记录时间补算
            data.onlineDuration = currentTime - data.recordTime
        }

        if (data.onlineDuration > 0) {
            reportOnlineEvent("sdkRoleUseTime", data)
        }

        // The data is cleared or reset even when no event was sent because the duration stayed at
        // 0.
        if (isClear) {
            data.clear()
        } else {
            data.resetTime()
        }
    }

    fun reportOnlineEvent(event: String, data: OnlineData) {
        mdebug("[OnlineListener]: event = $event data = $data")

        // Events other than these two send only the common properties.
        val properties: Map<String, Any> = when (event) {
            "sdkRoleUseStart" -> mapOf(
                "level" to data.level, "vip_level" to data.vipLevel, "latest_time" to data.recordTime
            )
            "sdkRoleUseTime" -> mapOf(
                "level" to data.level,
                "vip_level" to data.vipLevel,
                "use_time" to data.onlineDuration,
                "latest_time" to data.recordTime
            )
            else -> emptyMap()
        }

        val commonProperties = mapOf(
            "player_id" to data.playerId, "server_id" to data.serverId, "server_type" to data.serverType.platform, "role_id" to data.roleId
        )

        trackingKit.logOnline(event, properties, commonProperties)

        // 在线总汇总埋点：仅在 sdkRoleUseTime 时触发
        if (event == "sdkRoleUseTime") {
            val tracker = dailyTracker
            val sinceTime = data.recordTime.toLong()
            val seconds = data.onlineDuration.toLong()
            if (seconds > 0) {
                val todayStart = TimeUtils.startOfDayEpochSeconds(TimeUtils.currentTimeSeconds().toLong())
                // With today's start T, a recordTime of T-400 counts toward yesterday, while T-700
                // falls to the last branch and is dropped.
                val yesterdayStart = todayStart - 86400
                // 记录时间在昨天最后 10 分钟内
                val isCrossDay = sinceTime >= yesterdayStart && sinceTime < todayStart && todayStart - sinceTime <= 600
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
                // todayStart*1000-1 is the last millisecond of yesterday, so the format gives
                // yesterday's day key.
                dateFormat.timeZone = TimeZone.getDefault()
                // The stored day is yesterday while today's first report has not come yet.
                val storedDayIsYesterday = SdkGlobals.storageHelper.readValue(("ol_date")) == dateFormat.format(Date(todayStart * 1000L - 1L))
                // A recordTime since today's local start counts toward today's total.
                if (sinceTime >= todayStart) {
                   mdebug("DailyOnlineTracker to addSeconds: $seconds")
                    // 当天上报：累加总时长
                    val todayKey = dateFormat.format(Date(System.currentTimeMillis()))

                    // The first report on a new local day moves yesterday's total and max level into
                    // the buffer, resets them, and sets when yesterday's buffer expires.
                    if (SdkGlobals.storageHelper.readValue(("ol_date")) != todayKey) {
                        // When ol_date holds a day older than yesterday, the yesterday buffer is
                        // set to "0" instead of carrying an old total.
                        SdkGlobals.storageHelper.writeValue(("ol_total_y"), if (storedDayIsYesterday) SdkGlobals.storageHelper.readValue(("ol_total")) else "0")
                        SdkGlobals.storageHelper.writeValue(("ol_lv_max_y"), if (storedDayIsYesterday) SdkGlobals.storageHelper.readValue(("ol_lv_max")) else "0")
                        SdkGlobals.storageHelper.writeValue(("ol_date"), todayKey)
                        SdkGlobals.storageHelper.writeValue(("ol_total"), "0")
                        SdkGlobals.storageHelper.writeValue(("ol_lv_max"), "0")
                        // 跨天过期时间 = 新的一天开始后 10 分钟
                        val expire = (TimeUtils.startOfDayEpochSeconds(TimeUtils.currentTimeSeconds().toLong()) + 600L).toString()
                        SdkGlobals.storageHelper.writeValue(("ol_total_y_expire"), expire)
                    }
                    // 清除过期昨日缓冲（仅在 ol_total_y_expire 写入后才检查）
                    val expireTs = SdkGlobals.storageHelper.readValue(("ol_total_y_expire")).toLongOrNull() ?: 0L
                    // Example: expiry at start+600; a report at start+900 removes the three _y
                    // keys through persistentStorage.
                    if (expireTs > 0L && TimeUtils.currentTimeSeconds() >= expireTs) {
                        SdkGlobals.engine?.persistentStorage?.remove("ol_total_y")
                        SdkGlobals.engine?.persistentStorage?.remove("ol_lv_max_y")
                        SdkGlobals.engine?.persistentStorage?.remove("ol_total_y_expire")
                       mdebug("DailyOnlineTracker yesterday buffer cleared")
                    }

                    var total = SdkGlobals.storageHelper.readValue(("ol_total")).toLongOrNull() ?: 0L
                    val levelDuration = 600L
                    // Levels are whole 600-second blocks; e.g. a total of 1150 is level 1, and
                    // adding 200 makes 1350, level 2, so level 2 is reported.
                    val startLevel = (total / levelDuration).toInt()
                    total += seconds
                    SdkGlobals.storageHelper.writeValue(("ol_total"), total.toString())
                    val endLevel = (total / levelDuration).toInt()

                    if (endLevel > startLevel) {
                        val maxLevel = SdkGlobals.storageHelper.readValue(("ol_lv_max")).toIntOrNull() ?: 0
                        // Levels already stored in ol_lv_max are skipped; e.g. max 3, start 1 and
                        // end 4 reports only level 4, and reportLevelRange caps the range at 12.
                        if (endLevel > maxLevel) {
                            tracker.reportLevelRange(maxOf(startLevel + 1, maxLevel + 1), endLevel)
                        }
                    }
                } else if (isCrossDay) {
                   mdebug("DailyOnlineTracker 跨天宽限补偿: $seconds")
                    // 跨天宽限：计入昨天总时长（尚未换天时为 ol_total，否则为 ol_total_y）
                    val totalKey = if (storedDayIsYesterday) "ol_total" else "ol_total_y"
                    val maxKey = if (storedDayIsYesterday) "ol_lv_max" else "ol_lv_max_y"
                    // This is the same block arithmetic against yesterday's keys; with no max
                    // check here, reportLevelRange itself returns when the start passes the end.
                    var total = SdkGlobals.storageHelper.readValue((totalKey)).toLongOrNull() ?: 0L
                    val levelDuration = 600L
                    val startLevel = (total / levelDuration).toInt()
                    total += seconds
                    SdkGlobals.storageHelper.writeValue((totalKey), total.toString())
                    val endLevel = (total / levelDuration).toInt()

                    if (endLevel > startLevel) {
                        val maxLevel = SdkGlobals.storageHelper.readValue((maxKey)).toIntOrNull() ?: 0
                        // maxKey is passed so that the last level sent is written back under the
                        // same day's key.
                        tracker.reportLevelRange(maxOf(startLevel + 1, maxLevel + 1), endLevel, maxKey)
                       }
                } else {
                   // 超出宽限，丢弃
                   mdebug("DailyOnlineTracker 丢弃跨天旧数据: $sinceTime")
                }
            }
        }
    }

    fun loadOnlineData(): OnlineData {
        // An empty stored value gives a default OnlineData; a non-empty one must be valid JSON, or
        // decodeFromString throws.
        val field = SdkGlobals.storageHelper.readValue("online_data")
        return if (field.isNotEmpty()) {
            OnlineData(Json.decodeFromString<JsonElement>(field))
        } else {
            OnlineData()
        }
    }
}
