/*
 * Base for ad loaders of one unit id: subclasses implement startLoadAd and share per-request
 * state, namely the loading flag, the pending promise and the event info. The on... methods
 * forward lifecycle events to the core's ad event tracking through safe calls, so if the core, its
 * tracking kit or its ad event tracking is null the event is dropped without error. changeRevenue
 * turns a double revenue into a fixed-scale decimal.
 */
package com.ralledor.sdk.ad

import com.ralledor.core.entities.AdEventInfo
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.AdType
import com.ralledor.core.utils.Promise
import com.ralledor.sdk.utils.AdapterUtil

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Only unitId is kept as a property; mediation and adType are plain constructor parameters.
 */
abstract class AdTypeUtils(
    mediation: AdMediation,
    adType: AdType,
    open val unitId: String
) {
    val maxRetryAttempts = 6
    var isLoading = AtomicBoolean(false) // Flag to track if we are currently in the load/retry process
    var promise: Promise<AdResult>? = null // To hold the promise for this request
    var eventInfo: AdEventInfo? = null // To hold the event info for this request

    abstract fun startLoadAd()

    /**
     * Builds from the double's string form, not its binary value, so 0.1 becomes
     * 0.100000000000000000 rather than 0.100000000000000006; the scale is always 18 with half-up
     * rounding, and NaN or infinity throws NumberFormatException.
     */
    fun changeRevenue(revenue: Double): BigDecimal {
        val bd =
            BigDecimal(revenue.toString()).setScale(18, RoundingMode.HALF_UP)
        return bd
    }

    fun onAdLoaded(eventInfo: AdEventInfo, attempt: Int, loadingTime: Double) {
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdLoaded(
            eventInfo,
            attempt,
            loadingTime
        )
    }

    fun onAdLoadFailed(
        eventInfo: AdEventInfo,
        attempt: Int,
        errorCode: Int,
        errorMessage: String,
        otherInfo: Map<String, Any>? = null
    ) {
        // The tracker takes the error code and message before the attempt number, so the arguments
        // are reordered here.
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdLoadFailed(
            eventInfo,
            errorCode,
            errorMessage,
            attempt,
            otherInfo
        )
    }

    fun onAdDisplayed(
        eventInfo: AdEventInfo
    ) {
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdDisplayed(eventInfo)
    }

    fun onAdDisplayFailed(
        eventInfo: AdEventInfo,
        errorCode: Int,
        errorMessage: String,
        otherInfo: Map<String, Any>? = null
    ) {
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdDisplayFailed(
            eventInfo,
            errorCode,
            errorMessage,
            otherInfo
        )
    }

    fun onAdClicked(
        eventInfo: AdEventInfo,
        otherInfo: Map<String, Any>? = null
    ) {
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdClicked(
            eventInfo,
            otherInfo
        )
    }

    fun onAdRevenuePaid(
        revenue: Double,
        currency: String,
        otherInfo: Map<String, Any>? = null,
        firebaseParameter: Map<String, Any?>
    ) {
        // Unlike the other events this one uses the stored eventInfo field, so a subclass must set
        // it before revenue arrives; while it is null the revenue is not tracked.
        eventInfo?.let { info ->
            AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdRevenuePaid(
                info,
                revenue,
                currency,
                otherInfo,
                firebaseParameter
            )
        }
    }

    fun onAdImpression(
        eventInfo: AdEventInfo,
        otherInfo: Map<String, Any>? = null
    ) {
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdImpression(
            eventInfo,
            otherInfo
        )
    }

    fun onAdViewClosed(
        eventInfo: AdEventInfo,
        otherInfo: Map<String, Any>? = null
    ) {
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdViewClosed(
            eventInfo,
            otherInfo
        )
    }

    fun onAdRewarded(
        eventInfo: AdEventInfo,
        rewardAmount: Int,
        rewardType: String,
        otherInfo: Map<String, Any>? = null
    ) {
        AdapterUtil.sdkCore?.trackingKit?.adEventTracking?.onAdRewarded(
            eventInfo,
            rewardAmount,
            rewardType,
            otherInfo
        )
    }
}
