/*
 * Turns ad lifecycle callbacks into tracking events sent to SdkGlobals.trackingKit. Every public
 * on* method ends in reportEvent, which adds the common ad and player fields and logs with
 * consumer 1. Where a caller passes otherInfo, the method's own keys win when names collide.
 * onAdRevenuePaid does more: it logs a revenue event and keeps a lifetime revenue total in
 * storageHelper. It then calls reportEventToFirebase, which feeds seven per-threshold accumulators
 * stored in storageHelper and logs each one with consumer 2 once it is reached. Reward and
 * show-request callbacks also add to per-user counters through the engine.
 */
package com.ralledor.core.tracking

import com.ralledor.core.SdkGlobals
import com.ralledor.core.TimeUtils
import com.ralledor.core.entities.AdEventInfo
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdType
import com.ralledor.core.logging.mdebug
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

class AdEventTracking {

    fun onAdLoaded(
        eventInfo: AdEventInfo,
        retryAttempt: Int,
        loadingTime: Double = 0.0,
    ) {
        // loadingTime defaults to 0.0, so callers that don't measure it still send a loading_time
        // key.
        val eventParam = mapOf(
            "retry_count" to retryAttempt,
            "loading_time" to loadingTime
        )
        reportEvent(TrackingEventName.AD_LOADED, eventInfo, eventParam)
    }

    fun onAdLoadFailed(
        eventInfo: AdEventInfo,
        errorCode: Int,
        errorMessage: String,
        retryAttempt: Int,
        otherInfo: Map<String, Any?>? = null,
    ) {
        val eventParam = mapOf(
            TrackingEventParameter.AD_ERROR_CODE to errorCode,
            TrackingEventParameter.AD_ERROR_MESSAGE to errorMessage,
            "retry_count" to retryAttempt
        )
        // Map plus lets the right-hand map win, so error_code, error_message and retry_count
        // replace same-named keys in otherInfo; a null otherInfo sends only these three.
        val param = otherInfo?.let { it + eventParam } ?: eventParam
        reportEvent(TrackingEventName.AD_LOAD_FAIL, eventInfo, param)
    }

    fun onAdClicked(
        eventInfo: AdEventInfo,
        otherInfo: Map<String, Any?>? = null,
    ) {
        reportEvent(
            TrackingEventName.AD_CLICKED, eventInfo,
            otherInfo ?: emptyMap()
        )
    }

    fun onAdRewarded(
        eventInfo: AdEventInfo,
        rewardAmount: Int,
        rewardType: String,
        otherInfo: Map<String, Any?>? = null,
    ) {
        val eventParam = mapOf(
            TrackingEventParameter.AD_REWARD_AMOUNT to rewardAmount,
            TrackingEventParameter.AD_REWARD_TYPE to rewardType
        )
        // Same merge order as the failure events: reward amount and type replace any same-named
        // keys from otherInfo.
        val param = otherInfo?.let { it + eventParam } ?: eventParam
        reportEvent(
            TrackingEventName.AD_USER_REWARDED,
            eventInfo,
            param
        )
        // The rewarded counter grows by one per rewarded callback, whatever rewardAmount is.
        trackUserAdd(TrackingEventParameter.AD_TOTAL_REWARDED)
    }

    fun onAdDisplayed(eventInfo: AdEventInfo) {
        reportEvent(TrackingEventName.AD_DISPLAYED, eventInfo, emptyMap())
    }

    fun onAdDisplayFailed(
        eventInfo: AdEventInfo,
        errorCode: Int,
        errorMessage: String,
        otherInfo: Map<String, Any?>? = null,
    ) {
        val eventParam = mapOf(
            TrackingEventParameter.AD_ERROR_CODE to errorCode,
            TrackingEventParameter.AD_ERROR_MESSAGE to errorMessage
        )
        val param = otherInfo?.let { it + eventParam } ?: eventParam
        reportEvent(TrackingEventName.AD_DISPLAYED_FAIL, eventInfo, param)
    }

    fun onAdViewClosed(
        eventInfo: AdEventInfo,
        otherInfo: Map<String, Any?>? = null,
    ) {
        reportEvent(TrackingEventName.AD_HIDDEN, eventInfo, otherInfo ?: emptyMap())
    }

    fun onAdImpression(
        eventInfo: AdEventInfo,
        otherInfo: Map<String, Any?>? = null,
    ) {
        reportEvent(TrackingEventName.AD_IMPRESSION, eventInfo, otherInfo ?: emptyMap())
    }

    fun onAdRevenuePaid(
        eventInfo: AdEventInfo,
        revenue: Double,
        currency: String,
        otherInfo: Map<String, Any?>? = null,
        firebaseParameters:  Map<String, Any?>,
    ) {
        // Logged directly rather than through reportEvent, so it carries none of the template
        // fields; amount and product_id_to_usd both carry revenue unchanged.
        SdkGlobals.trackingKit.logEvent(
            TrackingEventName.SDK_REVENUE, mapOf(
                "amount" to revenue,
                "currency" to currency,
                "product_id" to eventInfo.unitId,
                "product_id_to_usd" to revenue,
                "revenue_source" to "IAA",
                "order_id" to "",
            )
        )

        val keyStr = "history_total_ad_revenue"
        // The lifetime total is stored as a string, and a missing or unparsable value counts as
        // 0.0; e.g. a stored "1.5" plus revenue 0.25 writes "1.75" and reports 1.75.
        val cachedValue = SdkGlobals.storageHelper.readValue(keyStr).toDoubleOrNull() ?: 0.0
        val historyTotalAdRevenue = revenue + cachedValue
        SdkGlobals.storageHelper.writeValue(keyStr, historyTotalAdRevenue.toString())

        val eventParam = mapOf(
            "ad_revenue" to revenue,
            TrackingEventParameter.AD_REVENUE_CURRENCY to currency,
            "customerDataStr" to eventInfo.customerDataStr,
            "history_total_ad_revenue" to historyTotalAdRevenue,
        )
        // otherInfo is on the left, so ad_revenue, currency, customerDataStr and the lifetime
        // total replace same-named keys from it.
        val finalEventParam = otherInfo?.let {
            it.plus(eventParam)
        } ?: eventParam

        reportEvent(TrackingEventName.AD_REVENUE_PAID, eventInfo, finalEventParam)

        // Runs before the revenue > 0 check, so the impression events and threshold processing
        // happen even for zero revenue.
        reportEventToFirebase(
            mediation = eventInfo.mediation,
            revenue,
            firebaseParameters,
        )

        //如果是0元收益， 则不触发AdRevenue事件
        if (revenue > 0) {
            // Only APPLOVIN_MAX maps to applovin_max_sdk; every other mediation, IRON_SOURCE
            // included, is reported under admob_sdk.
            val adjustRevenuePlatform = if (eventInfo.mediation == AdMediation.APPLOVIN_MAX) TrackingEventName.APPLOVIN_REVENUE_PAID else TrackingEventName.ADMOB_REVENUE_PAID
            SdkGlobals.trackingKit.adjustLogAdRevenue(adjustRevenuePlatform, revenue, currency, eventInfo.adNetworkName,eventInfo.adNetworkPlacement, eventInfo.unitId, eventInfo.customerDataStr)
        }

    }


    /**
     * 格式化阈值为事件名称后缀（3位数字）
     * @param threshold 阈值（如 0.01, 0.05, 0.1 等）
     * @return 3位数字字符串（如 "001", "005", "010"）
     */
    private fun formatThresholdForEventName(threshold: Double): String {
        // 将阈值乘以100转换为整数，然后格式化为3位数字
        val thresholdInt = (threshold * 100).roundToInt()
        // roundToInt absorbs floating-point error from the multiplication before padding, e.g. 0.3
        // gives 30 and then "030"; padStart never truncates, so a value of 1000 or more keeps all
        // its digits.
        return thresholdInt.toString().padStart(3, '0')
    }

    /**
     * 收益阈值列表
     */
    val revenueThresholds = listOf(
        0.01,
        0.05,
        0.1,
        0.3,
        0.5,
        0.7,
        0.9,
    )

    /**
     * 处理单个阈值的收益累计
     * @param revenue 当前收益
     * @param threshold 阈值
     * @param firebaseParams Firebase 事件参数
     */
    private fun processRevenueForThreshold(
        revenue: Double,
        threshold: Double,
        firebaseParams: Map<String, Any?>
    ) {
        // Each threshold gets its own storage key, e.g. 0.3 uses TaichiTroasCache_030, so the
        // seven accumulators never share a value.
        val thresholdStr = formatThresholdForEventName(threshold)
        val keyStr = "TaichiTroasCache_$thresholdStr"

        // 读取缓存收益，如果不存在则返回 0.0
        val cachedStr = SdkGlobals.storageHelper.readValue(keyStr)
        // A missing or unparsable cached value counts as 0.0, which is also the condition that
        // lets the legacy key below be read.
        var cachedRevenue = cachedStr.toDoubleOrNull() ?: 0.0

        // 兼容旧缓存：如果新格式不存在，检查旧格式（仅用于 0.01 阈值）
        if (threshold == 0.01 && cachedRevenue == 0.0) {
            // Migration runs only for 0.01 and only while the new key holds zero; the legacy key
            // is then written as "0", so later calls find nothing above zero and skip it.
            val oldCachedStr = SdkGlobals.storageHelper.readValue("TaichiTroasCache")
            if (oldCachedStr.isNotEmpty()) {
                val oldRevenue = oldCachedStr.toDoubleOrNull() ?: 0.0
                if (oldRevenue > 0) {
                    mdebug("Migrating old cache value $oldRevenue for threshold 0.01")
                    cachedRevenue = oldRevenue
                    // 清理旧缓存
                    SdkGlobals.storageHelper.writeValue("TaichiTroasCache", "0")
                }
            }
        }

        // 累计新收益
        val newRevenue = BigDecimal(cachedRevenue.toString())
            .add(BigDecimal(revenue.toString()))
            .setScale(18, RoundingMode.HALF_UP)
            .toDouble()

        // newRevenue was summed through decimal strings, so 0.1 plus 0.2 gives 0.3 rather than
        // 0.30000000000000004 before turning back into a Double.
        mdebug("Threshold: $threshold, Key: $keyStr, Previous: $cachedRevenue, New: $newRevenue, Revenue: $revenue")

        // 检查是否达到阈值
        if (newRevenue >= threshold) {
            // 达到阈值，触发上报事件

            // 特殊处理：threshold == 0.01 时上报到 Facebook
            if (threshold == 0.01) {
                // Only the 0.01 accumulator reaches reportEventToFacebook, and it passes the whole
                // accumulated sum, not just this call's revenue.
                reportEventToFacebook(newRevenue)
            }

            // Worked example: threshold 0.05, cache 0.03 and revenue 0.04 give 0.07, so the event
            // is logged with value 0.07 and the cache resets to "0"; for threshold 0.1 the same
            // 0.07 is stored and nothing is logged. The value key replaces any value key in
            // firebaseParams.
            val eventParameters = firebaseParams + mapOf("value" to newRevenue)
            // The event name is the prefix plus the three-digit suffix, e.g. Total_Ads_Revenue_010
            // for 0.1.
            val threeshketKey = "${TrackingEventName.AD_TOTAL_REVENUE_FIREBASE}$thresholdStr"

            // The full accumulated amount is reported, and the reset below drops it completely, so
            // each threshold starts again from zero after it fires.
            SdkGlobals.trackingKit.logEvent(
                threeshketKey,
                eventParameters,
                consumer = 2
            )

            // 重置该阈值的缓存为 0
            SdkGlobals.storageHelper.writeValue(keyStr, "0")
        } else {
            // 未达到阈值，保存累计收益到本地
            SdkGlobals.storageHelper.writeValue(keyStr, newRevenue.toString())
        }
    }

    private fun reportEventToFirebase(
        mediation: AdMediation,
        revenue: Double,
        firebaseParams: Map<String, Any?>,
    ) {
        // ad_impression is logged only for APPLOVIN_MAX and IRON_SOURCE, while
        // Ad_Impression_Revenue below goes out for every mediation; both pass the caller's
        // parameters unchanged.
        if (mediation == AdMediation.APPLOVIN_MAX || mediation == AdMediation.IRON_SOURCE) {
            SdkGlobals.trackingKit.logEvent(TrackingEventName.AD_IMPRESSION_FIREBASE, firebaseParams, consumer = 2)
        }

        SdkGlobals.trackingKit.logEvent(TrackingEventName.AD_IMPRESSION_REVENUE_FIREBASE, firebaseParams, consumer = 2)

        // 多阈值处理
        revenueThresholds.forEach { threshold ->
            processRevenueForThreshold(revenue, threshold, firebaseParams)
        }
    }

    /**
     * 上报事件到Facebook
     * @param revenue 当前收益
     */
    private fun reportEventToFacebook(revenue:  Double) {
        // Zero or negative revenue is dropped, as is any call when the facebook token map lacks a
        // non-empty String under sdkAdRevenue; a null engine also makes the call do nothing.
        if (revenue > 0) {
            if (SdkGlobals.thirdPartyTokens.facebook["sdkAdRevenue"] as? String == null || SdkGlobals.thirdPartyTokens.facebook["sdkAdRevenue"] as? String == ""){
                //NO FACEBOOK配置不上报
                return
            }

            // An exception from the engine call is printed and swallowed, so the remaining
            // thresholds and the rest of onAdRevenuePaid still run.
            try {
                SdkGlobals.engine?.facebookLogAdRevenue(revenue, "USD")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun onGameRequest(
        mediation: AdMediation,
        adType: AdType,
        adUnitName: String,
        placement: String,
        extensionParam: String,
    ) {
        val eventParam = mapOf(
            TrackingEventParameter.AD_UNIT_NAME to adUnitName,
            TrackingEventParameter.AD_GAME_EXT to extensionParam
        )
        // The event info is built here rather than passed in, with the placement taken from the
        // game's request; the counter below grows by one per show request.
        val adEventInfo = AdEventInfo(mediation, adType, "").apply {
            this.gamePlacement = placement
        }
        reportEvent(TrackingEventName.AD_SHOW_REQUEST, adEventInfo, eventParam)
        trackUserAdd(
            TrackingEventParameter.AD_TOTAL_REQUEST
        )
    }

    fun onGameRequestResult(
        eventInfo: AdEventInfo,
        errorCode: String,
        errorMessage: String,
    ) {
        // The string errorCode is sent under error_name, not the error_code key that the load and
        // display failure events use.
        val eventParam = mapOf(
            TrackingEventParameter.AD_ERROR_NAME to errorCode,
            TrackingEventParameter.AD_ERROR_MESSAGE to errorMessage,
        )
        reportEvent(TrackingEventName.AD_SHOW_REQUEST_RESULT, eventInfo, eventParam)
    }

    private fun trackUserAdd(adUserAdd: String, amount: Int = 1) {
        // A null engine skips the counter; the map holds one key with its increment, which is 1
        // unless amount is given.
        SdkGlobals.engine?.trackUserAdd(mapOf(adUserAdd to amount))
    }

    private fun reportEvent(
        eventName: String,
        adEventInfo: AdEventInfo,
        eventParam: Map<String, Any?>,
    ) {
        // gameRole may be null, in which case level and vip_level are sent as 0.
        val gameRole = SdkGlobals.gameRole

        // stay_time is now minus startTime when startTime is positive, e.g. a startTime of 1000
        // and a current time of 1030 give 30; otherwise it is 0.
        val template = mapOf(
            TrackingEventParameter.AD_MEDIATION to adEventInfo.mediation.platform,
            TrackingEventParameter.AD_TYPE to adEventInfo.type.name,
            TrackingEventParameter.AD_UNIT_ID to adEventInfo.unitId,
            TrackingEventParameter.AD_GAME_PLACEMENT to adEventInfo.gamePlacement,
            TrackingEventParameter.AD_STAY_TIME to if (adEventInfo.startTime > 0) (TimeUtils.currentTimeSeconds() - adEventInfo.startTime) else 0L,  // 展示时长
            TrackingEventParameter.AD_NETWORK_NAME to adEventInfo.adNetworkName,
            TrackingEventParameter.AD_NETWORK_PLACEMENT to adEventInfo.adNetworkPlacement,
            TrackingEventParameter.LEVEL to (gameRole?.level ?: 0),
            TrackingEventParameter.VIP_LEVEL to (gameRole?.vipLevel ?: 0),
        )

        // template is on the right, so its keys replace any same-named caller key, and every event
        // logged here carries all nine template fields.
        val allEventParam = eventParam + template
        // Every event from reportEvent uses consumer 1, while the threshold and impression events
        // go out with consumer 2.
        SdkGlobals.trackingKit.logEvent(eventName, allEventParam, consumer = 1)
    }
}
