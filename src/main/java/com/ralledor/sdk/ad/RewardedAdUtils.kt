/*
 * Wraps one AppLovin MAX rewarded ad unit and turns its callbacks into one Promise per show.
 * Building the object loads the first ad. showAdIfAvailable checks its guards, records the start
 * time, sets isRunning and shows the ad. onUserRewarded then resolves the promise, while
 * onAdHidden and onAdDisplayFailed reject it through onError and free the object for the next
 * show. Each callback also reports a tracking event whose stay_time is measured from that start
 * time. Failed loads retry with exponential backoff on the main looper.
 */
package com.ralledor.sdk.ad

import android.os.Handler
import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.AdType
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.utils.AdapterUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.pow

class RewardedAdUtils() : MaxRewardedAdListener, MaxAdRevenueListener {
    /**
     * Stays empty when sdkCore is null or returns no id, and showAdIfAvailable then rejects every
     * call.
     */
    private var unitId = ""
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Counts load failures since the last successful load and feeds calculateDelayMillis;
     * onAdLoaded sets it back to zero.
     */
    private var retryAttempt = 0.0
    /**
     * Set for the length of a show; only reset clears it, and reset runs when the ad is hidden or
     * fails to display.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * Epoch millis when the current show began; 0 means no show is running, so stay_time is
     * reported as 0.
     */
    private var time = 0L
    /**
     * Replaced on each show and only settled while it is still PENDING.
     */
    private var promise: Promise<AdResult>? = null

    /**
     * The first load starts here, so AdapterUtil.sdkCore must be set before this object is built,
     * or no ad unit is ever loaded.
     */
    init {
        createRewardedAd()
    }

    private fun adjustLogAdRevenue(ad: MaxAd) {
        val adRevenue = AdjustAdRevenue("applovin_max_sdk")
        adRevenue.setRevenue(ad.revenue, "USD")
        adRevenue.adRevenueNetwork = ad.networkName
        adRevenue.adRevenuePlacement = ad.placement
        adRevenue.adRevenueUnit = ad.adUnitId
        Adjust.trackAdRevenue(adRevenue)
    }

    // Exponential backoff: 2^attempt seconds, capped at 2^6
    private fun calculateDelayMillis(attempt: Double): Long {
        // Attempt 1 waits 2000 ms and attempt 3 waits 8000 ms; attempt 9 is coerced to 6 and waits
        // 64000 ms.
        val exp = attempt.coerceAtMost(6.0)
        val delaySeconds = 2.0.pow(exp)
        return TimeUnit.SECONDS.toMillis(delaySeconds.toLong())
    }

    private fun changeRevenue(ad: MaxAd): BigDecimal {
        // Building from the Double's string form keeps its printed decimal digits, which are then
        // rounded half-up to 10 places.
        return BigDecimal(ad.revenue.toString()).setScale(10, RoundingMode.HALF_UP)
    }

    private fun createRewardedAd() {
        // rewardedAd is only created when an id is found, so a non-empty unitId means rewardedAd
        // exists.
        unitId = AdapterUtil.sdkCore?.getAdUnitId(AdType.REWARDED) ?: ""
        if (unitId.isNotEmpty()) {
            rewardedAd = MaxRewardedAd.getInstance(unitId)
            // Both listeners are attached before loadAd, so load callbacks reach this object.
            rewardedAd?.setListener(this)
            rewardedAd?.setRevenueListener(this)
            rewardedAd?.loadAd()
        }
    }

    private fun onError(it: Throwable) {
        // Only a pending promise is rejected, so a show that onUserRewarded already resolved keeps
        // its result; reset still runs and clears isRunning.
        if (promise?.state == PromiseState.PENDING) {
            promise?.reject(it)
        }
        reset()
    }

    private fun reportEvent(name: String, params: Map<String, Any?>) {
        // With no trackingKit the call is skipped and nothing is logged.
        NovaKit.trackingKit?.logEvent(name, params, 1)
    }

    private fun reset() {
        // The promise and retryAttempt are left as they are; only the show state is cleared.
        time = 0L
        isRunning.set(false)
    }

    override fun onAdClicked(ad: MaxAd) {
        mdebug("AppLovin -> onAdClicked -> ${ad.networkName} -> ${ad.adUnitId}")
        reportEvent(
            "sdkAdClicked", mapOf(
                "unit_id" to unitId,
                "placement" to ad.placement,
                "network_placement" to ad.networkPlacement,
                "network_name" to ad.networkName,
                "revenue" to changeRevenue(ad).toDouble(),
                "revenue_precision" to ad.revenuePrecision,
                "stay_time" to if (time > 0) (System.currentTimeMillis() - time) else 0L
            )
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        mdebug("AppLovin -> onAdDisplayFailed -> ${ad.networkName} -> adUnitId:${ad.adUnitId} -> Rewarded ad failed to display with error(${error.code}): ${error.message}")
        // Starts loading a new ad right away so a later show can succeed, then rejects the current
        // show.
        rewardedAd?.loadAd()
        reportEvent(
            "sdkAdDisplayedFailed", mapOf(
                "unit_id" to unitId,
                "error_code" to error.code,
                "error_message" to error.message,
                "network_error_code" to error.mediatedNetworkErrorCode,
                "network_error_message" to error.mediatedNetworkErrorMessage,
                "latency_millis" to error.requestLatencyMillis,
                "stay_time" to if (time > 0) (System.currentTimeMillis() - time) else 0L
            )
        )
        onError(Throwable("Ad display failed: ${error.code}"))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        mdebug("AppLovin -> onAdDisplayed -> ${ad.networkName} -> ${ad.adUnitId}")
    }

    override fun onAdHidden(ad: MaxAd) {
        mdebug("AppLovin -> onAdHidden -> ${ad.networkName}")
        // Loads the next ad. After a reward the promise is already resolved, so the onError call
        // below only resets; closing the ad earlier rejects the show.
        rewardedAd?.loadAd()
        reportEvent(
            "sdkAdHidden", mapOf(
                "unit_id" to unitId,
                "placement" to ad.placement,
                "network_placement" to ad.networkPlacement,
                "network_name" to ad.networkName,
                "revenue" to changeRevenue(ad).toDouble(),
                "revenue_precision" to ad.revenuePrecision,
                "stay_time" to if (time > 0) (System.currentTimeMillis() - time) else 0L
            )
        )
        onError(Throwable("Ad closed before reward"))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        mdebug("AppLovin -> onAdDisplayFailed -> adUnitId: $adUnitId -> error(${error.code}): ${error.message}")
        reportEvent(
            "sdkAdLoadFailed", mapOf(
                "unit_id" to unitId,
                "error_code" to error.code,
                "error_message" to error.message,
                "latency_millis" to error.requestLatencyMillis,
                "stay_time" to if (time > 0) (System.currentTimeMillis() - time) else 0L
            )
        )
        // For example, the third failure in a row makes the retry wait 8 s.
        retryAttempt++

        val delay = calculateDelayMillis(retryAttempt)
        // Retries go on without a limit; only the delay stops growing, at 64 s.
        Handler(Looper.getMainLooper()).postDelayed({
            rewardedAd?.loadAd()
        }, delay)
    }

    override fun onAdLoaded(ad: MaxAd) {
        mdebug("AppLovin -> onAdLoaded -> ${ad.networkName} -> ${ad.adUnitId}")
        // A successful load returns the backoff to its shortest delay for the next run of
        // failures.
        retryAttempt = 0.0
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        val revenue = ad.revenue
        mdebug("AppLovin -> onAdRevenuePaid -> $revenue -> ${ad.networkName}")
        // When revenue is zero, neither the tracking event nor the Adjust report is sent.
        if (revenue > 0) {
            reportEvent(
                "sdkAdRevenuePaid", mapOf(
                    "unit_id" to unitId,
                    "placement" to ad.placement,
                    "network_placement" to ad.networkPlacement,
                    "ad_format" to ad.format.label,
                    "network_name" to ad.networkName,
                    "revenue" to changeRevenue(ad).toDouble(),
                    "revenue_precision" to ad.revenuePrecision,
                    "stay_time" to if (time > 0) (System.currentTimeMillis() - time) else 0L
                )
            )
            adjustLogAdRevenue(ad)
        }
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        mdebug("AppLovin -> onUserRewarded -> ${ad.networkName} -> ${reward.amount} ${reward.label}")
        reportEvent(
            "sdkAdUserRewarded", mapOf(
                "unit_id" to unitId,
                "label" to reward.label,
                "amount" to reward.amount,
                "placement" to ad.placement,
                "network_placement" to ad.networkPlacement,
                "ad_format" to ad.format.label,
                "network_name" to ad.networkName,
                "revenue" to changeRevenue(ad).toDouble(),
                "revenue_precision" to ad.revenuePrecision,
                "stay_time" to if (time > 0) (System.currentTimeMillis() - time) else 0L
            )
        )
        // A second reward callback finds the promise already settled and changes nothing.
        if (promise?.state == PromiseState.PENDING) {
            val result = AdResult(AdType.REWARDED)
            result.unitId = ad.adUnitId
            result.placement = ad.placement
            // Revenue fields are copied only when positive; otherwise they keep AdResult's
            // defaults.
            if (ad.revenue > 0) {
                result.revenue = ad.revenue
                result.revenuePrecision = ad.revenuePrecision
            }
            result.networkName = ad.networkName
            result.networkPlacement = ad.networkPlacement
            result.label = reward.label
            result.amount = reward.amount
            promise?.resolve(result)
        }
    }

    /**
     * The guards run in order: a show already in flight, no SDK core, no unit id, then an ad that
     * is not ready. Each one returns an already-rejected promise without showing anything.
     */
    fun showAdIfAvailable(placement: String, customerData: String): PromiseInterface<AdResult> {
        if (isRunning.get()) {
            return Promise.rejectedPromise(Throwable("Please wait for the last ad to finish"))
        }
        if (AdapterUtil.sdkCore == null) {
            return Promise.rejectedPromise(Throwable("Please init on first"))
        }
        if (unitId.isEmpty()) {
            return Promise.rejectedPromise(Throwable("Please set unitId on first"))
        }
        // Only a definite false rejects the call; readiness is checked again by the ad SDK when
        // the ad is shown.
        if (rewardedAd?.isReady == false) {
            return Promise.rejectedPromise(Throwable("Ad is not ready"))
        }
        // Clears any leftover start time and running flag before the new show is recorded.
        if (time >= 0L) {
            reset()
        }
        time = System.currentTimeMillis()
        // Marked as running before showAd, so a second call made during the show is turned away.
        this.isRunning.set(true)
        mdebug("AppLovin -> showAdIfAvailable -> ${rewardedAd?.adUnitId} -> isReady:${rewardedAd?.isReady}")
        // Created before showAd so the callbacks the show triggers have a pending promise to
        // settle.
        promise = Promise<AdResult>()
        mdebug("AppLovin -> showAdIfAvailable -> ${rewardedAd?.adUnitId} -> customerData:${customerData}")
        // Shown on AdapterUtil.currentActivity, with placement and customerData passed through to
        // MAX.
        rewardedAd?.showAd(placement, customerData, AdapterUtil.currentActivity)
        return promise!!
    }
}
