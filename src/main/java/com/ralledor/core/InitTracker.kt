/*
 * Times SDK initialization stages and reports them, and passes any other event straight to the
 * tracking kit. The five init event names go to recordInitEvent, which stamps each one in
 * eventTimes and logs from_origin (ms since construction) and from_prev (ms since the preceding
 * stage). The stage order it measures is started, remote config fetched, silent or skipped login,
 * then done. The sdkInitStarted event also writes the first-login flag and sends device activation
 * and last-active user properties through the engine.
 */
package com.ralledor.core

import com.ralledor.core.tracking.TrackingKit

class InitTracker(private val tracking: TrackingKit) {

    /**
     * Taken once at construction; every from_origin value is measured from here.
     */
    private val startTime = TimeUtils.currentTimeMillis()
    private val eventTimes = mutableMapOf<String, Long>()

    companion object {
        private const val KEY_IS_FIRST_LOGIN = "current_device_is_first_login"

        private val INIT_EVENTS = setOf(
            "sdkInitSilentLoggedIn",
            "sdkInitSkipSilentLoggedIn",
            "sdkInitStarted",
            "sdkInitRemoteConfigFetched",
            "sdkInitDone"
        )
    }

    fun trackEvent(event: String) {
        if (event in INIT_EVENTS) {
            recordInitEvent(event)
        } else {
            tracking.logEvent(event)
        }
    }

    private fun recordInitEvent(event: String) {
        val now = System.currentTimeMillis()
        eventTimes[event] = now

        // 总计时：初始化 → 当前
        val fromOrigin = now - startTime

        // 段计时：与上一阶段差
        val fromPrev: Long
        val pf: Int

        when (event) {
            "sdkInitStarted" -> {
                fromPrev = fromOrigin
                pf = 1
            }
            "sdkInitRemoteConfigFetched" -> {
                // A predecessor that was never recorded falls back to now, so from_prev is 0; e.g.
                // fetched at 1500 after started at 1200 gives 300.
                fromPrev = now - (eventTimes["sdkInitStarted"] ?: now)
                pf = 1
            }
            "sdkInitSilentLoggedIn", "sdkInitSkipSilentLoggedIn" -> {
                fromPrev = now - (eventTimes["sdkInitRemoteConfigFetched"] ?: now)
                pf = 1
            }
            "sdkInitDone" -> {
                // 与当前阶段（silentLoggedIn / skipSilentLoggedIn）做差
                val silentTime = eventTimes["sdkInitSilentLoggedIn"]
                val skipTime = eventTimes["sdkInitSkipSilentLoggedIn"]
                // The silent-login time wins when both exist; e.g. silent at 1000 and done at 1400
                // gives 400, and neither recorded gives 0.
                fromPrev = when {
                    silentTime != null -> now - silentTime
                    skipTime != null -> now - skipTime
                    else -> 0L
                }
                pf = 9
            }
            else -> {
                fromPrev = 0L
                pf = 1
            }
        }

        tracking.logEvent(
            event,
            mutableMapOf(
                "from_origin" to fromOrigin,
                "from_prev" to fromPrev
            ),
            pf
        )

        // sdkInitStarted 后：标记非首次登录 + 上报设备激活（若首次）
        if (event == "sdkInitStarted") {
            // An empty stored flag marks the first start on this device; writing "false" makes
            // every later start skip activation.
            if (SdkGlobals.storageHelper.readValue(KEY_IS_FIRST_LOGIN).isEmpty()) {
                SdkGlobals.storageHelper.writeValue(KEY_IS_FIRST_LOGIN, "false")

                // 设备首次激活上报：仅首次执行，激活时间取当前时间
                val engine = SdkGlobals.engine
                // The flag is already written, so if the engine is null here, no later start sends
                // activation either.
                if (engine != null) {
                    engine.trackFirstEvent(
                        "sdkDeviceActivation",
                        PackageSettings2.readSetting("deviceId"),
                        mapOf(
                            "device_activate_time" to TimeUtils.currentTimeSeconds(),
                            "device_id" to PackageSettings2.readSetting("deviceId")
                        )
                    )
                }
            }

            // 每次启动上报设备最后激活时间
            SdkGlobals.engine?.trackUserSet(
                mapOf("device_last_active_time" to TimeUtils.currentTimeSeconds())
            )
        }
    }

    // =============== 初始化步骤上报 ===============

    fun trackInitStep(step: Int, stepName: String) {
        // Step events go straight to the kit without the from_origin or from_prev timing.
        tracking.logEvent(
            "sdkInitStep",
            mapOf(
                "step" to step,
                "step_name" to stepName,
                "timestamp" to System.currentTimeMillis()
            )
        )
    }
}
