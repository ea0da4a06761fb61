/*
 * Loads and shows AppLovin MAX app-open ads for BaseAdManager. loadOnce creates a MaxAppOpenAd on
 * the main dispatcher, attaches one listener and suspends until the first outcome arrives. That
 * outcome is a load success, a load failure, a setup exception or cancellation, and an
 * AtomicBoolean lets only the first of these resume the coroutine. The same listener stays on the
 * ad after loading. Its display-failed and hidden events complete pendingShowCallback, which
 * showAd stores just before asking the SDK to show the ad.
 */
package com.ralledor.sdk.ad.max

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdType
import com.ralledor.core.logging.mdebug
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MaxAppOpenAdManager(
    application: Application,
    override var unitId: String,
    private val initialRetryDelayMs: Long = 1000L,
    private val maxRetryDelayMs: Long = 30000L
) : BaseAdManager<MaxAppOpenAd>(
    application, AdMediation.APPLOVIN_MAX, AdType.APPOPEN, unitId, initialRetryDelayMs, maxRetryDelayMs
) {
    override val logTag = "[Nova] MaxAppOpenAdManager"

    @Volatile
    private var pendingShowCallback: ((Boolean, AdErrorType, String?) -> Unit)? = null

    /**
     * Returns the loaded ad, or null on any failure. The attempt value is only passed through to
     * the onLoadFailed and onLoadSuccess hooks.
     */
    override suspend fun loadOnce(attempt: Int): MaxAppOpenAd? =
        withContext(Dispatchers.Main.immediate) {
            logd("loadOnce: Don't need Activity to create MaxAppOpenAd instance")
            // If the constructor throws, the function returns null at once and never suspends.
            val ad = runCatching {
                MaxAppOpenAd(unitId)
            }.getOrElse {
                loge("MaxAppOpenAd.getInstance failed: ${it.message}")
                return@withContext null
            }

            suspendCancellableCoroutine { cont ->
                val completed = AtomicBoolean(false)
                val startTime = SystemClock.elapsedRealtime()
                // Snapshot of the background total, so time spent in the background during the
                // load can be subtracted later.
                val startBg = backgroundDurationMs
                logd("$logTag - loadOnce called for unitId=$unitId")

                val listener = object : MaxAdListener {
                    override fun onAdClicked(maxAd: MaxAd) { runCatching { onAdClicked?.invoke() } }
                    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                        runCatching { onDisplayFailed?.invoke(maxAd, error) }
                        // The show counts as failed, and the callback is cleared so no later event
                        // can call it a second time.
                        pendingShowCallback?.invoke(false, AdErrorType.MediationError, error.message ?: "Show failed")
                        pendingShowCallback = null
                    }
                    override fun onAdDisplayed(maxAd: MaxAd) { runCatching { onDisplayed?.invoke(maxAd) } }
                    override fun onAdHidden(maxAd: MaxAd) {
                        runCatching { onAdClosed?.invoke() }
                        // Closing the ad counts as a successful show.
                        pendingShowCallback?.invoke(true, AdErrorType.NoError, "User closed ad")
                        pendingShowCallback = null
                    }
                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        if (completed.getAndSet(true)) return
                        logd("$logTag - onAdLoadFailed called for unitId=$unitId, errorCode=${error.code}, errorMessage=${error.message}")
                        runCatching {
                            onLoadFailed?.invoke(error, attempt, error.code, error.message)
                        }
                        // The ad is destroyed here because null is returned and nothing else keeps
                        // a reference to it.
                        clearAdInternal(ad)
                        if (! cont.isActive) {
                            return
                        }
                        cont.resume(null, LoadFailureHandler)
                    }
                    override fun onAdLoaded(maxAd: MaxAd) {
                        if (completed.getAndSet(true)) return
                        if (! cont.isActive) {
                            return
                        }
                        // Sets this same listener on the ad again. Its display and hidden handlers
                        // then serve later showAd calls.
                        runCatching { ad.setListener(this) }
                        cont.resume(ad, LoadSuccessHandler)
                        // Load time excludes the time the app spent in the background meanwhile
                        val loadTimeMs =
                            max(0.0, (SystemClock.elapsedRealtime() - startTime - (backgroundDurationMs - startBg)).toDouble())
                        val loadTimeSeconds = loadTimeMs / 1000.0
                        logd("$logTag - onAdLoaded for unitId=$unitId, loadTime=${loadTimeSeconds}s")
                        runCatching { onLoadSuccess?.invoke(maxAd.networkName, attempt, loadTimeSeconds) }
                    }
                }

                try {
                    ad.setListener(listener)
                    ad.setRevenueListener(object : MaxAdRevenueListener {
                        override fun onAdRevenuePaid(maxAd: MaxAd) { runCatching { onAdRevenuePaid?.invoke(maxAd) } }
                    })
                    // loadAd returns before the result exists; the outcome arrives through the
                    // listener.
                    ad.loadAd()
                } catch (t: Throwable) {
                    // Runs only if no listener outcome has come first. It resumes with null and
                    // reports the failure with a null error and code -1.
                    if (!completed.getAndSet(true)) {
                        if (cont.isActive) {
                            cont.resume(null, ResumeNullHandler)
                        }
                        runCatching { onLoadFailed?.invoke(null, attempt, -1, t.message ?: "Ad load failed") }
                    }
                }

                // On cancellation this blocks late SDK callbacks and detaches the listener.
                cont.invokeOnCancellation { completed.set(true); runCatching { ad.setListener(null) } }
            }
        }

    override fun startLoadAd() {
        TODO("Not yet implemented")
    }

    /**
     * Each step is wrapped so a failing SDK call cannot throw out of cleanup. Both listeners are
     * detached before destroy, and a null ad is a no-op.
     */
    override fun clearAdInternal(ad: MaxAppOpenAd?) {
        runCatching {
            ad?.setListener(null)
            ad?.setRevenueListener(null)
            runCatching { ad?.destroy() }
        }
    }

    override fun showAd(
        activity: Activity,
        ad: MaxAppOpenAd,
        adParams: AdParams,
        customerData: String,
        callback: (Boolean, AdErrorType, String) -> Unit
    ) {
        try {
            mdebug("$logTag - showAd called for unitId=$unitId, isReady=${ad.isReady}")
            // If the ad is not ready, the callback fires at once and no pending callback is
            // stored.
            if (!ad.isReady) {
                callback(false, AdErrorType.ADNotReady, "Ad not ready")
                return
            }
            // Converts a null message to an empty string, because the caller's callback takes a
            // non-null String.
            pendingShowCallback = { success, err, msg ->
                callback(success,err,msg ?: "")
            }
            ad.showAd(adParams.placement,customerData)
        } catch (e: Throwable) {
            e.printStackTrace()
            // The pending callback is cleared so the listener cannot report a second result after
            // this error.
            pendingShowCallback = null
            callback(false, AdErrorType.InternalError, e.message ?: "Unknown")
        }
    }
}
