/*
 * Keeps a queue of at most two preloaded ads for one ad unit and hands the oldest fresh one to a
 * subclass to show. ensureLoaded starts or reuses a single shared load job under a mutex, retries
 * failed loads with jittered exponential backoff, and appends the result; for rewarded ads it
 * keeps loading until the queue is full. show takes the queue head under the same mutex, sets
 * isShowing, and calls the subclass's showAd. Subclasses report ad events through the callback
 * properties, which clear isShowing and request reloads. Memory-pressure callbacks and shutdown
 * empty the queue, and a process lifecycle observer adds up time spent in background.
 */
package com.ralledor.sdk.ad.admob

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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdValue.PrecisionType
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdEventInfo
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdType
import com.ralledor.sdk.ad.AdTypeUtils
import com.ralledor.sdk.ad.CachedAd
import com.ralledor.sdk.utils.NovaApplication
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.collections.ArrayDeque
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The timing parameters are in milliseconds: the backoff base and its cap, how long a cached ad
 * stays fresh, and the limit for each single load attempt.
 */
abstract class BaseAdManager<T : Any>(
    val application: Application,
    val mediation: AdMediation = AdMediation.ADMOB,
    val adType: AdType = AdType.REWARDED,
    override var unitId: String,
    private val initialRetryDelayMs: Long = 1000L,
    private val maxRetryDelayMs: Long = 30000L,
    private val adTtlMs: Long = 3600000L,
    private val loadTimeoutMs: Long = 15000L
) : AdTypeUtils(AdMediation.ADMOB, adType, unitId), ComponentCallbacks2 {
    // 日志标签
    open val logTag = javaClass.simpleName

    // 协程作用域（Main 为主，必要时自行切换）
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Runs on Default and is not cancelled by shutdown, so the clearAd launched there still runs
     * after scope is cancelled.
     */
    private val trimScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)


    // 广告加载与展示串行控制
    val mutex = Mutex()
    /**
     * The one in-flight load that concurrent ensureLoaded calls share.
     */
    private var loadJob: Deferred<T?>? = null
    private val maxCounts = 2

    // 广告队列（头：即将展示的缓存；最多 2 个）
    private val adQueue = ArrayDeque<CachedAd<T>>(maxCounts)

    /**
     * Any exception thrown by Log is swallowed, so logging never breaks the caller.
     */
    fun logd(msg: String) = try { Log.d(logTag, msg) } catch (e: Throwable) { Unit }
    fun loge(msg: String) = try { Log.e(logTag, msg) } catch (e: Throwable) { Unit }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    /* ========= 生命周期 / 资源 ========= */

    // 前后台状态
    @Volatile
    var backgroundDurationMs: Long = 0L
        private set

    @Volatile
    private var enterBackgroundAt: Long = 0L

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // 进入前台时累积后台时长
            if (enterBackgroundAt > 0) {
                // For example, onStop at 10000 and onStart at 25000 add 15000. A zero
                // enterBackgroundAt means no stop is pending, so an onStart without an earlier
                // onStop adds nothing.
                backgroundDurationMs += (SystemClock.elapsedRealtime() - enterBackgroundAt)
                enterBackgroundAt = 0L
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            // 进入后台记录起始时间
            enterBackgroundAt = SystemClock.elapsedRealtime()
        }
    }

    // 手动重置后台时长
    fun resetBackgroundDuration() {
        backgroundDurationMs = 0L
    }

    open fun canClearWhileShowing(): Boolean = true

    /* ========= 生命周期回调 ========= */
    override fun onLowMemory() {
        logd("onLowMemory")
        clearAd()
    }

    override fun onTrimMemory(level: Int) {
        loge("$logTag onTrimMemory called with level=$level")
        // Only these three levels clear the cache; other trim levels leave queued ads in place.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            level == ComponentCallbacks2.TRIM_MEMORY_MODERATE
        ) {
            clearAd()
        }
    }

    /* ========= 缓存控制 ========= */

    fun clearAd() {
        logd("$logTag clearAd called. isShowing=${isShowing.get()}")
        // The clear happens later on trimScope, so the queue may still hold ads when clearAd
        // returns. An ad that is already showing was removed from the queue in show, so it is not
        // released here.
        trimScope.launch {
            mutex.withLock {
                val it = adQueue.iterator()
                while (it.hasNext()) {
                    val item = it.next()
                    try {
                        clearAdInternal(item.ad)
                    } catch (t: Throwable) {
                        loge("$logTag clearAdInternal exception: ${t.message}")
                    }
                    // The item is removed even when clearAdInternal throws, so a failing release
                    // cannot leave a stale ad in the queue.
                    it.remove()
                }
            }
        }
    }

    open fun clearAdInternal(ad: T?) { /* 子类可覆写以执行真正的释放（例如 destroy / 置空） */ }

    /* ========= 重试与加载 ========= */

    // 子类实现“单次加载”。返回 null 视为本次失败。
    abstract suspend fun loadOnce(attempt: Int): T?

    // 给子类挂事件回调（可空实现）
    abstract fun attachCallbacks(ad: T)

    private fun calcBackoffMs(attempt: Int): Long {
        // Attempt 1 with the default 1000 ms base gives 2000 × [0.5, 1.5), which is 1000 to 2999
        // ms. From attempt 5 onward the base of 32000 is usually held to maxRetryDelayMs. The
        // exponent stops growing at 10.
        val jitter = 0.5 + Random.nextDouble() // [0.5, 1.5)
        val base = 2.0.pow(min(attempt, 10)) * initialRetryDelayMs
        val v = (base * jitter).toLong()
        return min(v, maxRetryDelayMs)
    }

    private fun checkFrequencyCapReached(errorMessage: String?): Boolean {
        // A null message counts as not capped.
        return errorMessage?.contains("Frequency cap reached", ignoreCase = true) == true
    }

    /** 指数退避 + 抖动 + 超时 + 最大重试（若 getMaxRetryAttempts()>0）。 */
    internal suspend fun loadWithRetry(): T? {
        var attempt = 0
        while (true) {
            try {
                // A timeout yields null and is treated the same as a failed load.
                val ad = withTimeoutOrNull(loadTimeoutMs) { loadOnce(attempt) }
                if (ad != null) return ad
                logd("loadOnce returned null (timeout/failure)")
            } catch (t: Throwable) {
                // 异常视为失败，进入重试
                logd("loadOnce exception: ${t.message}")
            }
            attempt++

            val maxAttempts = maxRetryAttempts
            // maxRetryAttempts comes from the superclass. If it is zero or less, retries never
            // stop. With 3, loadOnce runs for attempts 0 to 3, and null is returned once attempt
            // reaches 4.
            if (maxAttempts > 0 && attempt > maxAttempts) {
                logd("max retry attempts reached: $attempt")
                return null
            }
            val backoffMs = calcBackoffMs(attempt)
            logd("Load failed, retry #$attempt after ${backoffMs}ms")
            delay(backoffMs)
        }
    }

    /* ===== 对外可调方法 ===== */
    fun ensureLoaded() {
        // No load starts while the app is in background, so a caller must call ensureLoaded again
        // after returning to foreground.
        if (NovaApplication.isEnterBack()) {
            logd("$logTag - ensureLoaded: app is in background, skip loading for unitId=$unitId")
            return
        }
        scope.launch {
            var startedHere = false
            val currentJob = mutex.withLock {
                // 队列未满才启动加载
                if (adQueue.size >= maxCounts) {
                    return@launch
                }

                if (isFrequencyCapReached.get()){
                    logd("$logTag Ad load skipped due to frequency cap reached.")
                    return@launch
                }

                // 若已有进行中的加载，直接复用
                val existing = loadJob
                // A caller that joins an existing job keeps startedHere false and does not
                // enqueue, so each loaded ad is added only once, by the coroutine that started the
                // job.
                if (existing != null && existing.isActive) existing
                else scope.async { loadWithRetry() }.also { loadJob = it; startedHere = true }
            }
            val ad: T? = try {
                currentJob.await()
            } finally {
                // 无论成功/失败/取消，收尾时若仍是当前 job 则清空
                mutex.withLock {
                    // Clearing the job on success, failure or cancellation lets the next
                    // ensureLoaded start a new load.
                    if (loadJob === currentJob) loadJob = null
                }
            }
            if (ad == null || !startedHere) return@launch
            mutex.withLock {
                val cached = CachedAd(ad)
                if (!cached.callbacksAttached) {
                    // Callbacks are attached before the ad is enqueued, so any ad that show can
                    // take already has them.
                    attachCallbacks(ad); cached.callbacksAttached = true
                }
                adQueue.addLast(cached)
                logd("$logTag Ad loaded and added to queue. queueSize=${adQueue.size}")
                if (loadJob === currentJob) loadJob = null
            }

            // Only rewarded ads refill on their own, one load at a time until two are queued.
            // Other types add one ad per ensureLoaded call.
            if (adType == AdType.REWARDED) {
                if (adQueue.size < maxCounts) {
                    ensureLoaded() //这里尽可能的去缓存多个
                }
            }
        }
    }

    abstract fun showAd(
        activity: Activity,
        ad: T,
        adParams: AdParams,
        customerData: String,
        callback: (success: Boolean, error: AdErrorType, message: String) -> Unit
    )

    /** TTL + 清理：从队头拿一个“新鲜”的广告；不新鲜则清理。 */
    private fun peekNextFreshAd(): CachedAd<T>? {
        val now = SystemClock.elapsedRealtime()
        while (adQueue.isNotEmpty()) {
            val head = adQueue.first()
            if (now - head.loadedAt <= adTtlMs) return head
            adQueue.removeFirst()
            clearAdInternal(head.ad)
        }
        return null
    }

    // 声明一个变量，标识是否正在展示
    val isShowing = AtomicBoolean(false)
    private var isFrequencyCapReached = AtomicBoolean(false)

    // 统一展示入口：严格串行
    fun show(
        activity: Activity,
        adParams: AdParams,
        customerData: String,
        callback: (success: Boolean, error: AdErrorType, message: String?) -> Unit
    ) {
        scope.launch {
            logd("$logTag show called. isShowing=${isShowing.get()}")
            // 先检查当前是否已经在展示广告，避免重复显示
            if (isShowing.get()) {
                logd("$logTag - show: ad is currently showing, skip")
                callback(false, AdErrorType.ADShowing, "Ad is currently showing")
                return@launch
            }
            var fresh: CachedAd<T>? = null
            mutex.withLock {
                // 检查当前是否已经在展示广告，避免重复显示
                if (isShowing.get()) {
                    logd("$logTag Ad show skipped because another ad is currently showing.")
                } else {
                    fresh = peekNextFreshAd()
                    if (fresh != null) {
                        // The ad leaves the queue before it is shown, so clearAd and the TTL sweep
                        // can never release an ad that is on screen.
                        adQueue.removeFirst() // 移除即将展示的广告
                        // Stays true until onAdClosed, onDisplayFailed, or an exception thrown by
                        // showAd resets it.
                        isShowing.set(true)
                        logd("$logTag Ad is available to show. queueSize=${adQueue.size}")
                    }
                }
            }

            if (fresh != null) {
                internalShow(activity, fresh!!, adParams, customerData, callback)
            } else {
                val busy = isShowing.get()
                if (busy) {
                    callback(false, AdErrorType.ADShowing, "Ad is currently showing")
                } else {
                    logd("$logTag No fresh ad available to show.")
                    callback(false, AdErrorType.ADNotReady, "Ad not ready")
                    isShowing.set(false)
                    // Starts a load so that a later show can succeed.
                    ensureLoaded()
                }
            }
        }
    }


    /* ========= 回调注册 ========= */
    var onLoadSuccess: (String, Int, Double) -> Unit = { adResourceName: String, adweight: Int, adValue: Double ->
        val mAdEventInfo = AdEventInfo(mediation, adType, unitId)
        mAdEventInfo.adNetworkName = adResourceName
        onAdLoaded(mAdEventInfo, adweight, adValue)
    }
    /**
     * Once the flag is set, nothing here resets it, so every later ensureLoaded on this instance
     * skips loading.
     */
    var onLoadFailed: (Int, Int, String?) -> Unit = { adWeight: Int, errCode: Int, msg: String? ->
        onAdLoadFailed(AdEventInfo(mediation, adType, unitId), adWeight, errCode, msg ?: "")
        // 仅在AdType为开屏广告时且 msg 含 "Frequency cap reached" 时，认定为频率上限
        if (adType == AdType.APPOPEN && checkFrequencyCapReached(msg)) {
            isFrequencyCapReached.set(true)
        }
    }
    /**
     * eventInfo is set by internalShow, so a failure before any show reports nothing but still
     * resets isShowing and reloads.
     */
    var onDisplayFailed: (AdError) -> Unit = { error ->
        isShowing.set(false)
        eventInfo?.let {
            onAdDisplayFailed(
                it, error.getCode(), error.getMessage())
        }
        ensureLoaded()
    }
    var onDisplayed: () -> Unit = {
        eventInfo?.let {
            onAdDisplayed(it)
        }
    }
    var onAdClosed: () -> Unit = {
        isShowing.set(false)
        eventInfo?.let {
            onAdViewClosed(it)
        }
        ensureLoaded()
    }

    var onAdClicked: () -> Unit = {
        eventInfo?.let { onAdClicked(it) }
    }

    var onAdImpression: () -> Unit = {
        eventInfo?.let { onAdImpression(it) }
    }

    var onAdRewarded: (Int, String) -> Unit = { amount, type ->
        eventInfo?.let { onAdRewarded(it, amount, type) }
    }

    var onAdRevenuePaid: (AdValue) -> Unit = { adValue ->
        try {
            // valueMicros is in millionths of the currency unit, so 1500000 becomes 1.5 before it
            // goes through changeRevenue.
            val value = changeRevenue(adValue.valueMicros / 1_000_000.0).toDouble()
            val numericPrecisionType = adValue.precisionType
            val textPrecisionType = when (numericPrecisionType) {
                PrecisionType.ESTIMATED -> "ESTIMATED"
                PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
                PrecisionType.PRECISE -> "PRECISE"
                PrecisionType.UNKNOWN -> "UNKNOWN"
                else -> "Invalid"
            }
            val adPaidInfo = mapOf(
                "value" to value,
                "currency" to adValue.currencyCode,  // 货币类型
                "precisionType" to textPrecisionType  // 精度类型
            )
            // Holds the same values as adPaidInfo under different keys; both maps are passed on.
            val nvAdRevenue = mapOf(
                "ad_revenue" to value,
                "ad_revenue_currency" to adValue.currencyCode,
                "ad_precision_type" to textPrecisionType
            )
            onAdRevenuePaid(
                value,
                adValue.currencyCode,
                nvAdRevenue,
                adPaidInfo
            )
        } catch (th: Throwable) {
            Log.e(logTag, "onPaidEvent exception: ${th.message}")
        }
    }

    init {
        // 注册应用级组件回调 & 生命周期（一次）
        application.registerComponentCallbacks(this)
        // androidx Lifecycle requires observers to be added on the main thread. Posting means the
        // observer attaches on a later main-loop turn, even when the manager is built on the main
        // thread.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }

    private fun internalShow(
        activity: Activity,
        fresh: CachedAd<T>,
        adParams: AdParams,
        customerData: String,
        callback: (success: Boolean, error: AdErrorType, message: String?) -> Unit
    ) {
        val ad = fresh.ad
        try {
            val mEventInfo = AdEventInfo(mediation, adType, unitId)
            mEventInfo.customerDataStr = customerData
            mEventInfo.gamePlacement = adParams.placement
            mEventInfo.startTime = System.currentTimeMillis() / 1000
            // Later event callbacks report this show's info until the next show replaces it.
            this.eventInfo = mEventInfo

            showAd(activity, ad, adParams, customerData) { success, error, message ->
                callback(success, error, message)
            }
        } catch (t: Throwable) {
            // If showAd throws, isShowing is cleared, the ad is released and a reload starts, so
            // the manager is not left stuck in the showing state.
            logd("showAd exception: ${t.message}")
            isShowing.set(false)
            callback(false, AdErrorType.InternalError, t.message)
            clearAdInternal(ad)
            ensureLoaded()
        }
    }

    /**
     * Cancelling scope stops in-flight loads and pending shows. clearAd then runs on trimScope,
     * and completing that job lets the clear finish while refusing new children.
     */
    open fun shutdown() {
        loge("$logTag shutdown called")
        runCatching { application.unregisterComponentCallbacks(this) }
        runCatching { ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver) }
        scope.cancel("BaseAdManager.shutdown")
        clearAd()
        (trimScope.coroutineContext[Job] as? CompletableJob)?.complete()
    }
}
