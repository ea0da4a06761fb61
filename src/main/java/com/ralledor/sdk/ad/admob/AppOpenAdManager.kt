/*
 * Loads and shows AdMob app open ads on top of the shared base manager. Loading turns the
 * callback-based AppOpenAd.load into a suspending call that resumes exactly once, with the ad or
 * null, and reports the outcome through the base hooks. Showing stores the caller's callback in
 * pendingShowCallback. Only the full-screen listeners set in attachCallbacks answer it, on the
 * shown or failed-to-show event, and clearAdInternal drops it together with those listeners.
 */
package com.ralledor.sdk.ad.admob

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.math.max
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The default adTtlMs of 14,400,000 ms is four hours. Each load attempt gets a 15,000 ms timeout.
 */
class AppOpenAdManager(
    application: Application,
    unitId: String,
    adTtlMs: Long = 14_400_000L
) : BaseAdManager<AppOpenAd>(
    application = application,
    mediation = AdMediation.ADMOB,
    adType = AdType.APPOPEN,
    unitId = unitId,
    loadTimeoutMs = 15_000L,
    adTtlMs = adTtlMs
) {

    override val logTag: String = "AppOpenAdManager"

    private var pendingShowCallback: ((isSuccess: Boolean, error: AdErrorType, msg: String) -> Unit)? = null
    private var currentShowingAd: AppOpenAd? = null

    override suspend fun loadOnce(attempt: Int): AppOpenAd? =
        suspendCancellableCoroutine { continuation ->
            val done = AtomicBoolean(false)
            val loaderStartTime = SystemClock.elapsedRealtime()
            // The background time is snapshotted here so that time spent in background during the
            // load can be subtracted later.
            val loaderStartBg = backgroundDurationMs

            try {
                val request = AdRequest.Builder().build()
                AppOpenAd.load(application, unitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // getAndSet returns the previous value, so any callback that arrives after
                        // the outcome is settled returns at once.
                        if (done.getAndSet(true)) return
                        if (continuation.isActive) continuation.resume(null)
                        // The hook runs after the resume and inside runCatching, so an exception
                        // in the hook never escapes into the SDK callback.
                        runCatching { onLoadFailed?.invoke(attempt, error.code, error.message) }
                    }

                    override fun onAdLoaded(ad: AppOpenAd) {
                        if (done.getAndSet(true)) return
                        if (continuation.isActive) {
                            continuation.resume(ad)
                            runCatching {
                                // Load duration without the time the app spent in background
                                val loaderEndTime = SystemClock.elapsedRealtime()
                                val loaderEndBg = backgroundDurationMs
                                val rawDuration = loaderEndTime - loaderStartTime
                                val bgDeltaDuration = loaderEndBg - loaderStartBg
                                // For example, 5,000 ms elapsed with 3,000 ms of it in background
                                // gives 2,000 ms, which is 2.0 seconds. max clamps a negative
                                // difference to zero.
                                val filteredDurationMs = max(0.0, (rawDuration - bgDeltaDuration).toDouble())
                                val durationSeconds = filteredDurationMs / 1000.0
                                
                                // The adapter name is empty when the response has no loaded
                                // adapter info.
                                val adapterName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                                onLoadSuccess?.invoke(adapterName, attempt, durationSeconds)
                            }
                        }
                    }
                })
            } catch (t: Throwable) {
                // This handles a synchronous throw from building the request or calling load. It
                // is reported with code -1, unless a callback has already settled the outcome.
                if (!done.getAndSet(true)) {
                    if (continuation.isActive) continuation.resume(null)
                    runCatching { onLoadFailed?.invoke(attempt, -1, t.message) }
                }
            }
            // Cancellation marks the load done, so SDK callbacks that arrive later neither resume
            // nor report.
            continuation.invokeOnCancellation { done.set(true) }
        }

    override fun startLoadAd() {
        TODO("Not yet implemented")
    }

    fun reload(){
        ensureLoaded()
    }

    override fun shutdown() {
        super.shutdown()
    }

    override fun attachCallbacks(ad: AppOpenAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                runCatching { onAdClicked?.invoke() }
            }

            override fun onAdDismissedFullScreenContent() {
                runCatching { onAdClosed?.invoke() }
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                runCatching { onDisplayFailed?.invoke(error) }
                // A show failure answers the caller as MediationError. Clearing the callback
                // afterwards means it fires at most once.
                pendingShowCallback?.invoke(false, AdErrorType.MediationError, error.message)
                pendingShowCallback = null
            }

            override fun onAdImpression() {
                // Impressions record the serving network name in the event info, with an empty
                // placement.
                eventInfo?.let { ei ->
                    val adapterName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                    ei.adNetworkName = adapterName
                    ei.adNetworkPlacement = ""
                }
                runCatching { onAdImpression?.invoke() }
            }

            override fun onAdShowedFullScreenContent() {
                runCatching { onDisplayed?.invoke() }
                // A successful display answers the caller with NoError and then releases the
                // callback.
                pendingShowCallback?.invoke(true, AdErrorType.NoError, "App open ad is displayed")
                pendingShowCallback = null
            }
        }

        ad.setOnPaidEventListener { adValue ->
            runCatching { onAdRevenuePaid?.invoke(adValue) }
        }
    }

    override fun clearAdInternal(ad: AppOpenAd?) {
        // Dropping the pending callback here keeps a cleared ad from answering an earlier showAd
        // caller.
        pendingShowCallback = null
        runCatching {
            ad?.fullScreenContentCallback = null
            ad?.onPaidEventListener = null
        }
    }

    override fun showAd(
        activity: Activity,
        ad: AppOpenAd,
        adParams: AdParams,
        customerData: String,
        callback: (Boolean, AdErrorType, String) -> Unit
    ) {
        currentShowingAd = ad
        val target: AppOpenAd? = ad
        if (target == null) {
            logd("showAd failed: ad not loaded")
            callback(false, AdErrorType.ADNotReady, "Ad not loaded")
            return
        }

        // The callback is stored before show is called, because the SDK reports the result later
        // through the full-screen listener.
        pendingShowCallback = callback

        try {
            eventInfo?.let { ei ->
                val adapterName = target.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                ei.adNetworkName = adapterName
                ei.adNetworkPlacement = ""
            }
            // show is called on currentShowingAd, which was set to this same ad at the start of
            // the method.
            currentShowingAd?.show(activity)
        } catch (t: Throwable) {
            // On an exception the stored callback is cleared and the caller is answered directly
            // as InternalError, so it is not answered a second time through the listener.
            pendingShowCallback = null
            Log.e(logTag, "showAd exception: ${t.message}")
            callback(false, AdErrorType.InternalError, t.message ?: "Unknown error")
        }
    }
}
