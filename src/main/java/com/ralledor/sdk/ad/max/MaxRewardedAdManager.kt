/*
 * Loads and shows AppLovin MAX rewarded ads, turning the SDK's callback-driven load into a
 * suspending call. loadOnce gets the ad instance and attaches one listener to it. That listener
 * settles the coroutine on load success or failure, and afterwards forwards display, click,
 * reward, hide and revenue events to the inherited optional hooks. showAd stores the caller's
 * callback and resets the reward flag, and the same listener later settles that callback on
 * display failure or when the ad is hidden. clearAdInternal detaches the listeners and destroys
 * the instance.
 */
package com.ralledor.sdk.ad.max

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdType
import com.ralledor.core.logging.mdebug
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine

class MaxRewardedAdManager(
    application: Application,
    override var unitId: String,
    private val initialRetryDelayMs: Long = 1_000L,
    private val maxRetryDelayMs: Long = 30_000L,
) : BaseAdManager<MaxRewardedAd>(
    application = application,
    mediation = AdMediation.APPLOVIN_MAX,
    adType = AdType.REWARDED,
    unitId = unitId,
    initialRetryDelayMs = initialRetryDelayMs,
    maxRetryDelayMs = maxRetryDelayMs
) {
    override val logTag = "[Nova] MaxRewardedAdManager"
    /**
     * Holds the show callback between showAd and the listener's final event, and is cleared after
     * each invocation so a later failure or hide event does not call it again.
     */
    @Volatile private var pendingShowCallback: ((Boolean, AdErrorType, String?) -> Unit)? = null
    /**
     * Set by onUserRewarded and read by onAdHidden, and reset by showAd before each show so a
     * reward from an earlier show does not carry over.
     */
    @Volatile
    private var isUserRewarded = AtomicBoolean(false)

    override fun startLoadAd() {
        TODO("Not yet implemented")
    }

    /**
     * Runs on the main thread and returns null if getInstance fails, the load fails or setup
     * throws; otherwise it returns the loaded instance.
     */
    override suspend fun loadOnce(attempt: Int): MaxRewardedAd? = withContext(Dispatchers.Main.immediate) {
        val instance = runCatching { MaxRewardedAd.getInstance(unitId) }.getOrElse { e ->
            loge("MaxRewardedAd.getInstance failed: ${e.message}")
            return@withContext null
        }

        return@withContext suspendCancellableCoroutine { cont ->

            val loadFinished = AtomicBoolean(false)
            val startedAt = SystemClock.elapsedRealtime()
            // Snapshot taken so that time spent in the background during the load can be
            // subtracted from the reported load time.
            val bgAtLoadStart = backgroundDurationMs


            logd("$logTag - loadOnce called" +
                    " for unitId=$unitId, startedAt=$loadedAt, instance.hashCode=${instance.hashCode()}")

            val loadListener = object : MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    if (loadFinished.getAndSet(true)) return

                    if (!cont.isActive) return

                    runCatching { instance.setListener(this) }

                    cont.resume(instance) {}

                    val now = SystemClock.elapsedRealtime()
                    val bgDelta = backgroundDurationMs - bgAtLoadStart
                    // For example, a start at 10,000 ms, a load at 16,500 ms and 2,000 ms more of
                    // background time give (6,500 - 2,000) / 1000 = 4.5 s; the result is clamped
                    // at 0.
                    val loadTime = max(0.0, (now - startedAt - bgDelta) / 1000.0)

                    logd("$logTag - onAdLoaded for unitId=$unitId, loadTime=${loadTime}s")

                    runCatching {
                        onLoadSuccess?.invoke(ad.networkName, attempt, loadTime)
                    }
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    if (loadFinished.getAndSet(true)) return

                    logd("$logTag - onAdLoadFailed called for unitId=$unitId, errorCode=${error.code}, errorMessage=${error.message}")

                    // The failure is reported even when the coroutine is no longer active, and
                    // before it is resumed.
                    runCatching {
                        onLoadFailed?.invoke(error, attempt, error.code, error.message)
                    }

                    if (!cont.isActive) return
                    cont.resume(null) {}
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    runCatching { onDisplayFailed?.invoke(ad,error) }
                    pendingShowCallback?.invoke(false, AdErrorType.MediationError, error.message ?: "Show failed")
                    pendingShowCallback = null
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    runCatching { onDisplayed?.invoke(ad) }
                }

                override fun onAdClicked(ad: MaxAd) {
                    runCatching { onAdClicked?.invoke() }
                }

                override fun onAdHidden(ad: MaxAd) {
                    runCatching { onAdClosed?.invoke() }
                    // Closing the ad finishes the show with NoError, and the first argument tells
                    // whether a reward arrived, so a close without a reward reports false.
                    pendingShowCallback?.invoke(isUserRewarded.get(), AdErrorType.NoError, "User closed ad and rewarded=${isUserRewarded.get()}")
                    pendingShowCallback = null
                }

                override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                    runCatching { onAdRewarded?.invoke(ad, reward.amount, reward.label ?: "") }
                    isUserRewarded.set(true)
                }
            }

            val revenueListener = object : MaxAdRevenueListener {
                override fun onAdRevenuePaid(ad: MaxAd) {
                    runCatching { onAdRevenuePaid?.invoke(ad) }
                }
            }

            // 绑定监听 & 发起加载（注意：都在主线程）
            try {
                // Listeners are attached before loadAd so that no callback fired by the load is
                // missed.
                instance.setListener(loadListener)
                instance.setRevenueListener(revenueListener)
                instance.loadAd()
            } catch (e: Throwable) {
                // A synchronous throw resolves the load to null and reports code -1 with no
                // MaxError, unless a callback has already finished the load.
                if (!loadFinished.getAndSet(true)) {
                    if (cont.isActive) cont.resume(null) {}
                    runCatching { onLoadFailed?.invoke(null, attempt, -1, e.message ?: "Ad load failed") }
                }
            }


            // 协程取消时，断开监听，放弃这次加载
            cont.invokeOnCancellation {
                // Marks the load as finished so that late SDK callbacks neither resume the
                // coroutine nor report anything.
                loadFinished.set(true)
                runCatching { instance.setListener(null) }
            }
        }
    }

    override fun showAd(activity: Activity, ad: MaxRewardedAd, adParams: AdParams, customerData: String, callback: (Boolean, AdErrorType, String) -> Unit) {
        try {
            mdebug("$logTag - showAd called for unitId=$unitId, isReady=${ad.isReady}")
            // An ad that is not ready is reported at once, and no pending callback is stored.
            if (!ad.isReady) {
                callback(false, AdErrorType.ADNotReady, "MaxRewardedAd not ready")
                return
            }
            isUserRewarded.set(false)
            // Adapts the nullable message to the non-null string the caller expects.
            pendingShowCallback = { left, type, msg -> callback(left, type, msg ?: "") }
            ad.showAd(adParams.placement, customerData, activity)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Cleared before the error is reported so that no later listener event can invoke the
            // callback a second time.
            pendingShowCallback = null
            callback(false, AdErrorType.InternalError, "Show Ad fa sheng yichang")
        }
    }

    override fun clearAdInternal(ad: MaxRewardedAd?) {
        // Every step is wrapped so that clearing never throws.
        runCatching {
            ad?.setListener(null)
            ad?.setRevenueListener(null)
            runCatching { ad?.destroy() }
        }
    }
}
