package com.ralledor.sdk.ad.max

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdEventInfo
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdType
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.ad.AdTypeUtils
import com.ralledor.sdk.utils.NovaApplication
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Base manager for one MAX ad unit. It keeps at most one loaded ad, shares a single load task
 * between callers, hands the ad to exactly one show() call, and drops it under memory pressure.
 * Registering in init means shutdown() is needed to detach it from the application.
 */
abstract class BaseAdManager<T>(
    val application: Application,
    val mediation: AdMediation = AdMediation.APPLOVIN_MAX,
    val adType: AdType = AdType.REWARDED,
    override var unitId: String,
    private val initialRetryDelayMs: Long = 1000L,
    private val maxRetryDelayMs: Long = 30_000L,
    private val loadTimeoutMs: Long = 15_000L,
) : AdTypeUtils(AdMediation.APPLOVIN_MAX, adType, unitId), ComponentCallbacks2 {
    open val logTag: String = javaClass.simpleName


    // CoroutineScope dùng riêng cho việc load/show (Main.immediate)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Scope riêng cho việc xử lý trim/onLowMemory (Default dispatcher)
    private val trimScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Mutex bảo vệ ad và loadJob, tránh race conditions khi show/load đồng thời.
    val mutex = Mutex()

    @Volatile
    var ad: T? = null

    @Volatile
    var loadedAt: Long = -1L  // Dùng SystemClock.elapsedRealtime()

    private val isShowing = AtomicBoolean(false)

    // current load task (Deferred) để ensureLoaded có thể reuse kết quả và show() có thể await
    private var loadJob: Deferred<T?>? = null

    // Default delay timeout for waiting pending load when showing (2s)
    companion object {
        /**
         * This only bounds how long show() waits for an active load before answering ADNotReady.
         */
        const val SHOW_WAIT_TIMEOUT_MS = 2000L
    }


    // Background time và trạng thái vào lại foreground
    @Volatile
    var backgroundDurationMs: Long = 0L
        private set

    @Volatile
    private var enterBackgroundAt: Long = 0L // elapsedRealtime khi app bị stop (background)

    // Callbacks mặc định, có thể gán lại từ bên ngoài
    var onLoadSuccess: (adResourceName: String, latencyMillis: Int, adRevenue: Double) -> Unit =
        { adResourceName, latencyMillis, adRevenue ->
            val info = AdEventInfo(mediation, adType, unitId)
            info.adNetworkName = adResourceName
            onAdLoaded(info, latencyMillis, adRevenue)
        }
    /**
     * Values from MaxError take priority over the passed code and message. When there is no
     * MaxError, the latency extra is -1.
     */
    var onLoadFailed: (maxError: MaxError?, latencyMillis: Int, code: Int, message: String) -> Unit =
        { maxError, latencyMillis, code, message ->
            val info = AdEventInfo(mediation, adType, unitId)
            onAdLoadFailed(
                info,
                latencyMillis,
                maxError?.code ?: code,
                maxError?.message ?: message,
                mapOf("latency_millis" to (maxError?.requestLatencyMillis ?: -1L))
            )
        }
    var onDisplayFailed: (maxAd: MaxAd, maxError: MaxError) -> Unit = { maxAd, maxError ->
        eventInfo?.adNetworkName = maxAd.networkName ?: ""
        eventInfo?.adNetworkPlacement = maxAd.placement ?: ""
        eventInfo?.let { onAdDisplayFailed(it, maxError.code, maxError.message) }
    }
    /**
     * One display is reported as both displayed and impression.
     */
    var onDisplayed: (maxAd: MaxAd) -> Unit = { maxAd ->
        eventInfo?.adNetworkName = maxAd.networkName ?: ""
        eventInfo?.adNetworkPlacement = maxAd.placement ?: ""
        eventInfo?.let {
            onAdDisplayed(it)
            onAdImpression(it)
        }
    }
    /**
     * Closing frees the show slot and preloads the next ad right away.
     */
    var onAdClosed: () -> Unit = {
        eventInfo?.let { onAdViewClosed(it) }
        isShowing.set(false)
        ensureLoaded()
    }
    var onAdClicked: () -> Unit = {
        eventInfo?.let { onAdClicked(it) }
    }
    var onAdRewarded: (maxAd: MaxAd, amount: Int, type: String) -> Unit = { maxAd, amount, type ->
        eventInfo?.adNetworkName = maxAd.networkName ?: ""
        eventInfo?.adNetworkPlacement = maxAd.placement ?: ""
        eventInfo?.let { onAdRewarded(it, amount, type) }
    }
    /**
     * Exceptions are caught so a reporting error does not escape back into the SDK callback.
     */
    var onAdRevenuePaid: (maxAd: MaxAd) -> Unit = { maxAd ->
        try {
            eventInfo?.adNetworkName = maxAd.networkName ?: ""
            eventInfo?.adNetworkPlacement = maxAd.placement ?: ""
            mdebug("${mediation.platform} -> onAdRevenuePaid -> ${maxAd.revenue} -> ${maxAd.networkName}")
            val revenue = changeRevenue(maxAd.revenue).toDouble()
            onAdRevenuePaid(
                revenue,
                "USD",
                mapOf("ad_precision_type" to maxAd.revenuePrecision),
                mapOf(
                    "ad_platform" to "appLovin",
                    "ad_source" to maxAd.networkName,
                    "ad_unit_name" to maxAd.adUnitId,
                    "ad_format" to maxAd.format.label,
                    "value" to revenue,
                    "currency" to "USD",
                )
            )
        } catch (e: Throwable) {
            Log.e(logTag, "onPaidEvent exception: ${e.message}")
        }
    }

    // ---- abstract methods implemented by subclasses ----
    /** Thực hiện 1 lần load ad (suspend). Trả về ad hoặc null nếu fail/timeout. */
    abstract suspend fun loadOnce(attempt: Int): T?

    /** Hiển thị ad trên activity */
    abstract fun showAd(
        activity: Activity,
        ad: T,
        adParams: AdParams,
        customerData: String,
        callback: (Boolean, AdErrorType, String) -> Unit,
    )

    // ---------------------------
    // Core functions
    // ---------------------------


    // Calculate exponential backoff with jitter (simple)
    private fun calcBackoffMs(attempt: Int): Long {
        // simple exponential backoff with jitter in [0.5,1.5]
        val base = initialRetryDelayMs * (2.0.pow(min(attempt, 10))).toLong()
        val jitter = (0.5 + Random.nextDouble()) // 0.5..1.5
        return min((base * jitter).toLong(), maxRetryDelayMs)
    }

    // internal show helper (calls subclass showAd)
    private fun internalShow(
        activity: Activity,
        adInstance: T,
        adParams: AdParams,
        customerData: String,
        callback: (Boolean, AdErrorType, String?) -> Unit,
    ) {
        try {
            // 1. Check isAdReady
            if (adParams.type == AdType.REWARDED && adInstance is MaxRewardedAd && !adInstance.isReady) {
                // show() set isShowing before calling here. Every early exit must reset it, or
                // later show() calls report ADShowing forever.
                isShowing.set(false)
                callback(
                    false,
                    AdErrorType.ADNotReady,
                    "MaxRewardedAd not ready"
                )
                ensureLoaded()
                return
            }
            if (adParams.type == AdType.APPOPEN && adInstance is MaxAppOpenAd && !adInstance.isReady) {
                isShowing.set(false)
                callback(
                    false,
                    AdErrorType.ADNotReady,
                    "MaxAppOpenAd not ready"
                )
                ensureLoaded()
                return
            }
            // 2. Prepare
            eventInfo = AdEventInfo(mediation, adType, unitId).apply {
                this.customerDataStr = customerData
                this.gamePlacement = adParams.placement
                // startTime is in epoch seconds, not milliseconds.
                this.startTime = System.currentTimeMillis() / 1000
            }
            // 3. Show ad
            showAd(activity, adInstance, adParams, customerData) { isEarnedReward, error, message ->
                isShowing.set(false)
                if (isEarnedReward) {
                    callback(
                        true,
                        AdErrorType.NoError,
                        "User earned reward and ad shown successfully"
                    )
                } else if (adParams.type == AdType.REWARDED) {
                    callback(
                        false,
                        error,
                        "User did not earn reward and $message"
                    )
                } else {
                    callback(false, error, message)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Throwables from the SDK call are reported as InternalError. The flag is reset and a
            // reload starts, as on the not-ready path.
            isShowing.set(false)
            callback(false, AdErrorType.InternalError, e.message)
            ensureLoaded()
        }
    }

    /**
     * Retry (với backoff) cho đến khi load thành công, hết số lần thử (maxRetryAttempts > 0) hoặc scope cancel.
     * loadTimeoutMs: timeout cho mỗi attempt.
     */
    suspend fun loadWithRetry(): T? {
        var attempt = 0
        while (true) {
            try {
                // Each attempt is capped at loadTimeoutMs. A timeout counts the same as a null
                // result and moves on to a retry.
                val result = withTimeoutOrNull(loadTimeoutMs) { loadOnce(attempt) }
                if (result != null) return result
                logd("loadOnce ${adType.name}  returned null (timeout/failure)")
            } catch (t: Throwable) {
                logd("loadOnce ${adType.name}  exception: ${t.message}")
            }
            attempt++
            if (maxRetryAttempts > 0 && attempt > maxRetryAttempts) {
                logd("max retry attempts reached: $attempt")
                return null
            }
            // The first retry uses attempt 1, so the shortest wait is initialRetryDelayMs × 2 ×
            // 0.5.
            val delayMs = calcBackoffMs(attempt)
            logd("Load ${adType.name}  failed, retry #$attempt after ${delayMs}ms")
            delay(delayMs)
        }
    }

    /**
     * Clear ad hiện tại (caller giữ mutex khi cần).
     */
    fun clearAd() {
        // Failures in clearAdInternal are ignored, so the fields below are always reset. The
        // caller holds the mutex, except in shutdown().
        try {
            clearAdInternal(ad)
        } catch (_: Throwable) {
        }
        ad = null
        loadedAt = -1L
        isLoading.set(false)
    }

    /**
     * Đảm bảo ad được load (bỏ qua khi app đang ở background).
     * - Nếu đã có ad -> noop.
     * - Nếu load đang chạy -> ensureLoaded sẽ await job đó (không spawn thêm job); chỉ caller tạo job mới gán kết quả.
     * - Nếu không có load đang chạy -> tạo 1 loadJob (scope.async) gọi loadWithRetry() và assign khi xong.
     */
    fun ensureLoaded() {
        // Không load khi app đang background
        if (NovaApplication.isEnterBack) {
            logd("$logTag - ensureLoaded: app is in background, skip loading for unitId=$unitId")
            return
        }

        // launch coroutine in given scope (scope)
        scope.launch {
            var jobToAwait: Deferred<T?>? = null
            var startedHere = false

            // The reuse-or-spawn decision is made under the lock, so concurrent callers share one
            // active loadJob instead of starting parallel loads.
            mutex.withLock {
                if (isLoadedAndFresh()) {
                    logd("$logTag - ensureLoaded: ad already loaded and fresh for unitId=$unitId")
                    return@launch
                }
                val existing = loadJob
                if (existing != null && existing.isActive) {
                    logd("$logTag - ensureLoaded: load already in progress for unitId=$unitId")
                    jobToAwait = existing
                } else {
                    // spawn new load task (under outer scope)
                    val newJob = scope.async { loadWithRetry() }
                    loadJob = newJob
                    jobToAwait = newJob
                    startedHere = true
                    logd("$logTag - ensureLoaded: started new loadJob for unitId=$unitId")
                }
            }

            // nếu có job đang active / mới bắt đầu -> await kết quả & assign
            val jobNnull = jobToAwait ?: return@launch
            val loaded = try {
                jobNnull.await() // loadWithRetry returns T? (null khi hết số lần thử)
            } catch (t: Throwable) {
                logd("$logTag - ensureLoaded: load job threw ${t.message}")
                null
            } finally {
                // This runs on success, failure and cancellation. It only clears its own job, so a
                // newer loadJob started meanwhile is kept.
                mutex.withLock {
                    // chỉ clear nếu loadJob vẫn là job đã await (tránh clear job mới khác)
                    if (loadJob === jobNnull) loadJob = null
                }
            }
            if (loaded == null || !startedHere) {
                // load thất bại hoặc lỗi
                return@launch
            }
            mutex.withLock {
                // clear existing safely via template-method
                clearAdInternal(ad)
                ad = loaded
                loadedAt = android.os.SystemClock.elapsedRealtime()
                logd("$logTag - ensureLoaded: ad assigned for unitId=$unitId, ad.hashCode=${ad.hashCode()}")
            }
        }
    }

    // simple helper để query trạng thái
    fun isAdOld(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // With loadedAt at -1, the difference is uptime + 1, so "no ad" reads as old once the
        // device has been up more than ten minutes.
        return (now - loadedAt) > 600000L // 10 minutes
    }

    /**
     * This only checks that an ad is present with a set timestamp. Age is judged separately by
     * isAdOld() on the trim path.
     */
    fun isLoadedAndFresh(): Boolean {
        if (ad == null) {
            mdebug("$logTag - isLoadedAndFresh: ad is null for unitId=$unitId")
            return false
        }
        if (loadedAt <= 0L) {
            mdebug("$logTag - isLoadedAndFresh: loadedAt invalid for unitId=$unitId")
            return false
        }
        return true
    }


    fun logd(msg: String) = try {
        android.util.Log.d(logTag, msg)
    } catch (_: Throwable) {
    }

    fun loge(msg: String) = try {
        android.util.Log.e(logTag, msg)
    } catch (_: Throwable) {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onLowMemory() {
        logd("onLowMemory")
        // Không huỷ scope. Chỉ dọn tài nguyên khi cần.
        // Sử dụng trimScope để thực hiện trong background dispatcher.
        trimScope.launch { mutex.withLock { clearAd() } }
    }

    override fun onTrimMemory(level: Int) {
        loge("$logTag onTrimMemory called with level=$level")
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> {
                // Chỉ clear nếu không đang show và ad đã cũ
                trimScope.launch {
                    mutex.withLock {
                        if (!isShowing().get() && isAdOld()) clearAd()
                    }
                }
            }

            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                // Critical memory: xóa ad
                trimScope.launch {
                    mutex.withLock {
                        clearAd()
                    }
                }
            }

            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                // Xóa ad unless đang showing
                trimScope.launch {
                    mutex.withLock {
                        if (!isShowing().get()) clearAd()
                    }
                }
            }

            else -> Unit
        }
    }

    fun resetBackgroundDuration() {
        backgroundDurationMs = 0L
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // App foreground (returned) — record duration of background
            if (enterBackgroundAt > 0L) {
                val now = SystemClock.elapsedRealtime()
                backgroundDurationMs += (now - enterBackgroundAt)
                enterBackgroundAt = 0L
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            // App going background -> save a timestamp for durations.
            enterBackgroundAt = SystemClock.elapsedRealtime()
        }
    }

    init {
        application.registerComponentCallbacks(this)
        // addObserver phải chạy trên main thread
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }

    open fun clearAdInternal(ad: T?) {}

    fun isShowing(): AtomicBoolean {
        return isShowing
    }

    // Public API: show() với mutex bảo vệ trạng thái ad/isShowing, và có cơ chế chờ pending load.
    fun show(
        activity: Activity,
        adParams: AdParams,
        customerData: String,
        callback: (Boolean, AdErrorType, String?) -> Unit,
    ) {
        scope.launch {
            // quick fast-check before taking lock
            if (isShowing().get()) {
                mdebug("$logTag - show: ad is currently showing for unitId=$unitId, skip")
                callback(false, AdErrorType.ADShowing, "Ad is currently showing")
                return@launch
            }

            // local holder to store reference captured inside the locked block (stable, not smart-cast issue)
            var consumed: T? = null

            // 1) Lấy ad ngay nếu fresh và chưa đang show; mutex dùng để đồng bộ các pre-check + consume
            mutex.withLock {
                mdebug("$logTag - show: checking ad for unitId=$unitId -> ${isShowing().get()}")
                if (isShowing().get() || !isLoadedAndFresh()) {
                    consumed = null
                } else {
                    // The ad is taken out of the shared fields under the lock, and isShowing is
                    // set in the same step. A second show() then finds nothing to take, and
                    // clearAd() on trim can never touch the ad on screen.
                    consumed = ad
                    logd("$logTag - show: consumed fresh ad for unitId=$unitId, ad.hashCode=${consumed?.hashCode()}")
                    ad = null
                    loadedAt = -1L
                    isShowing().set(true)
                }
            }

            // 2) Nếu ad == null và đang chưa show -> nếu có loadJob đang chạy, await nó (tối đa SHOW_WAIT_TIMEOUT_MS)
            if (consumed == null && !isShowing().get()) {
                // loadJob is read without the lock. The await below only waits for the load to
                // finish. The ad itself is assigned by the ensureLoaded coroutine, so the locked
                // re-check can still find no fresh ad.
                val jobToAwait = loadJob
                if (jobToAwait != null && jobToAwait.isActive) {
                    logd("$logTag - show: ad not ready, waiting for pending loadJob (max ${SHOW_WAIT_TIMEOUT_MS}ms)")
                    val loaded = try {
                        withTimeoutOrNull(SHOW_WAIT_TIMEOUT_MS) { jobToAwait.await() }
                    } catch (_: Throwable) {
                        null
                    }

                    // The loaded value is not shown directly. Only the instance published in `ad`
                    // is consumed, so this ad cannot be shown twice.
                    if (loaded != null) {
                        mutex.withLock {
                            if (!isShowing().get() && isLoadedAndFresh()) {
                                logd("$logTag - show: got ad after waiting for unitId=$unitId")
                                consumed = ad
                                ad = null
                                loadedAt = -1L
                                isShowing().set(true)
                            }
                        }
                    }
                }
            }

            // 3) Nếu có ad đã lấy -> show, else -> ensureLoaded và trả về ADNotReady
            if (consumed != null) {
                mdebug("$logTag - show: calling internalShow for unitId=$unitId")
                // safe deref with assertion because we checked non-null
                internalShow(activity, consumed!!, adParams, customerData, callback)
            } else {
                // Whenever no ad could be consumed, the caller gets ADNotReady and a reload is
                // requested. Nothing is queued to show later.
                callback(false, AdErrorType.ADNotReady, "Ad not ready")
                ensureLoaded()
            }
        }
    }

    open fun shutdown() {
        loge("$logTag shutdown called")
        // remove callbacks & lifecycle observer
        try {
            application.unregisterComponentCallbacks(this)
        } catch (_: Throwable) {
        }

        try {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        } catch (_: Throwable) {
        }

        // cancel both scopes
        scope.cancel("BaseAdManager.shutdown")
        trimScope.cancel("BaseAdManager.shutdown")

        // clear ad (best-effort)
        clearAd()
    }

}
