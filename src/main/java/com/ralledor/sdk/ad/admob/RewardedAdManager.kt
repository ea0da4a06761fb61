/*
 * Loads and shows AdMob rewarded ads on top of a generic base manager, turning ad SDK callbacks
 * into nullable hooks plus a single result callback for each show. loadOnce wraps one
 * RewardedAd.load call in a cancellable coroutine that resumes with the ad or null. It reports the
 * winning source name, the attempt number and the load seconds spent in the foreground.
 * attachCallbacks wires the full-screen and paid listeners onto a loaded ad. showAd stores a
 * guarded result lambda in pendingShowCallback, which those listeners, the reward listener or a
 * thrown exception complete. clearAdInternal drops that lambda and unbinds the listeners.
 */
package com.ralledor.sdk.ad.admob

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdType
import com.ralledor.sdk.utils.AdapterUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 基于 AdMob 的激励视频广告管理器。
 *
 * 生命周期与缓存策略委托给 [BaseAdManager] 处理，子类只实现加载与展示细节。
 *
 * [application] 用于加载广告；
 * [unitId] 为 AdMob 后台配置的广告位 ID。
 */
class RewardedAdManager(
    application: Application,
    unitId: String,
    // 缓存有效期，默认 1 小时
    adTtlMs: Long = 3_600_000L,
) : BaseAdManager<RewardedAd>(
        application = application,
        mediation = AdMediation.ADMOB,
        adType = AdType.REWARDED,
        unitId = unitId,
        adTtlMs = adTtlMs,
    ) {
    /** 记录当前展示的激励视频实例，用于设置 SSV 选项并展示 */
    private var currentShowingAd: RewardedAd? = null

    /**
     * Tag used by Log.e when showing throws.
     */
    override val logTag: String = "RewardedAdManager"
    /** 当前展示流程的结果回调，用于通知奖励是否生效 */
    @Volatile
    private var pendingShowCallback: ((Boolean, AdErrorType, String) -> Unit)? = null

    /**
     * 尚未实现，调用时抛出 NotImplementedError。
     */
    override fun startLoadAd() {
        TODO("Not yet implemented")
    }

    /**
     * 挂载所有必要的全屏回调与收益事件。
     */
    override fun attachCallbacks(ad: RewardedAd) {
        // 挂载全屏回调，展示结果需要即时回传给上层
        ad.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                // The close hook runs first, then the result. If the reward listener already
                // reported success, the show wrapper's flag is set, so this false result is
                // dropped and only a close without reward reaches the caller.
                override fun onAdDismissedFullScreenContent() {
                    // 广告被用户关闭时回调；若尚未发放奖励，则通知上层未获得奖励
                    try {
                        onAdClosed?.invoke()
                    } catch (_: Throwable) {}
                    pendingShowCallback?.invoke(false, AdErrorType.NoError, "User closed ad without reward")
                    pendingShowCallback = null
                }

                // A show failure reports MediationError carrying the SDK message, then clears the
                // pending callback so no later event can report again.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // 展示失败同样需要同步回传错误，方便上层根据情况提示用户
                    try {
                        onDisplayFailed?.invoke(adError)
                    } catch (_: Throwable) {}
                    pendingShowCallback?.invoke(false, AdErrorType.MediationError, adError.message)
                    pendingShowCallback = null
                }

                // The network name comes from the adapter that loaded the ad and is empty when
                // there is none. The placement is always reset to empty.
                override fun onAdShowedFullScreenContent() {
                    // 展示成功后更新广告来源并触发展示回调
                    try {
                        eventInfo?.let {
                            it.adNetworkName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                            it.adNetworkPlacement = ""
                        }
                        onDisplayed?.invoke()
                    } catch (_: Throwable) {}
                }

                override fun onAdClicked() {
                    // 激励广告的点击统计同样由调用方定义，这里直接回传
                    try {
                        onAdClicked?.invoke()
                    } catch (_: Throwable) {}
                }

                // The source is refreshed before the impression hook, so the hook sees the same
                // network name as the display and revenue paths.
                override fun onAdImpression() {
                    // 更新广告来源后上报 impression
                    eventInfo?.let {
                        it.adNetworkName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                        it.adNetworkPlacement = ""
                    }
                    try {
                        onAdImpression?.invoke()
                    } catch (_: Throwable) {}
                }
            }
        // 收益事件回传
        ad.setOnPaidEventListener { value: AdValue ->
            try {
                // The source is set before onAdRevenuePaid, so the revenue value and the network
                // name arrive together. Any exception from the hook is swallowed.
                eventInfo?.let {
                    it.adNetworkName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                    it.adNetworkPlacement = ""
                }
                // 通过 onAdRevenuePaid 上报 AdMob 提供的结算金额与币种
                onAdRevenuePaid?.invoke(value)
            } catch (_: Throwable) {}
        }
    }

    /**
     * 清理实例时同时解除回调，避免 SDK 继续持有多余引用。
     */
    override fun clearAdInternal(ad: RewardedAd?) {
        // 释放时清空展示结果回调，并解绑广告上的所有回调，防止旧对象继续回调
        pendingShowCallback = null
        // The pending callback was nulled just above, so an SDK event that slips in during
        // unbinding finds no result callback to invoke.
        try {
            // 解除全屏与收益监听，避免在对象被回收后仍被 AdMob 回调访问
            ad?.fullScreenContentCallback = null
            ad?.setOnPaidEventListener(null)
        } catch (_: Throwable) {
            // 忽略解绑期间的异常，保证释放流程始终完成
        }
    }

    /**
     * 展示激励视频广告并设置 SSV 选项。
     */
    override fun showAd(
        activity: Activity,
        ad: RewardedAd,
        adParams: AdParams,
        customerData: String,
        callback: (Boolean, AdErrorType, String) -> Unit,
    ) {
        currentShowingAd = ad
        // 广告对象为空时立即返回失败
        if (ad == null) {
            logd("showAd failed: ad not loaded")
            callback(false, AdErrorType.ADNotReady, "Ad not loaded")
            return
        }
        // 通过原子标记保证 callback 只被触发一次
        val fired = AtomicBoolean(false)
        // Each show gets its own flag inside the lambda. For example, after a reward the lambda
        // fires true, and the later dismissal calls it with false, but getAndSet returns true and
        // the caller sees one result only. A new show replaces the field and gets a fresh flag.
        pendingShowCallback = { isSuccess: Boolean, errorType: AdErrorType, errorMessage: String ->
            if (!fired.getAndSet(true)) {
                callback(isSuccess, errorType, errorMessage)
            }
        }
        try {
            // 使用当前缓存资源来源更新事件记录
            eventInfo?.let {
                // The record is filled in before show, so hooks fired during display already carry
                // the loaded source.
                it.adNetworkName = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                it.adNetworkPlacement = ""
            }
            // 构建 SSV 参数，确保广告平台可以校验奖励
            val ssv =
                ServerSideVerificationOptions
                    .Builder()
                    .setCustomData(customerData)
                    .setUserId(
                        AdapterUtil.sdkCore
                            ?.currentGameRole
                            ?.roleId ?: "",
                    ).build()
            // The verification options must be set before show so the reward carries customerData.
            // The user id is the current game role id, or an empty string when there is no SDK
            // core or role.
            currentShowingAd?.setServerSideVerificationOptions(ssv)
            // The reward listener first invokes the reward hook with the amount and type. It then
            // reports success, which makes the later dismissal result a no-op.
            currentShowingAd?.show(activity) { rewardItem: RewardItem ->
                try {
                    val amount = rewardItem.amount
                    val type = rewardItem.type
                    // 先通知奖励回调
                    onAdRewarded?.invoke(amount, type)
                } catch (_: Throwable) {}
                // 用户已获得奖励，告知上层展示成功
                pendingShowCallback?.invoke(true, AdErrorType.NoError, "User earned the reward")
            }
        } catch (e: Throwable) {
            // 捕获运行时意外，把错误回传给调用方并清理回调
            Log.e(logTag, "showAd exception: ${e.message}")
            // Any throw while building the options or showing reports InternalError, falling back
            // to "Unknown error" when the message is null. The callback is then cleared.
            pendingShowCallback?.invoke(false, AdErrorType.InternalError, e.message ?: "Unknown error")
            pendingShowCallback = null
        }
    }

    /** 激励视频在展示期间不支持清理 */
    override fun canClearWhileShowing(): Boolean = false

    /** 对激励视频发起单次加载请求。 */
    override suspend fun loadOnce(attempt: Int): RewardedAd? {
        // Only the first outcome counts. This is enforced by the fired flag, which the success,
        // failure and synchronous throw paths all check, and which cancellation also sets.
        return suspendCancellableCoroutine { cont ->
            val fired = AtomicBoolean(false)
            val start = SystemClock.elapsedRealtime()
            // This snapshot lets the time spent in the background during the load be subtracted
            // from the elapsed time.
            val bgStart = backgroundDurationMs
            try {
                RewardedAd.load(
                    application,
                    unitId,
                    AdRequest
                        .Builder()
                        .build(),
                    object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            if (fired.getAndSet(true)) return
                            // If the coroutine is no longer active, the loaded ad is not resumed
                            // and onLoadSuccess is not called.
                            if (cont.isActive) {
                                cont.resume(ad)
                                try {
                                    // For example, a load that takes 5.0 s while
                                    // backgroundDurationMs grows by 2000 gives a cost of 3.0 s.
                                    // The clamp keeps the cost at zero when the background time
                                    // exceeds the elapsed time.
                                    val totalSec = (SystemClock.elapsedRealtime() - start) / 1000.0
                                    val bgSec = (backgroundDurationMs - bgStart) / 1000.0
                                    val cost = (totalSec - bgSec).coerceAtLeast(0.0)
                                    onLoadSuccess?.let {
                                        val name = ad.responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
                                        it.invoke(name, attempt, cost)
                                    }
                                } catch (_: Throwable) {}
                            }
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            if (fired.getAndSet(true)) return
                            // Unlike the success path, onLoadFailed is still reported even when
                            // the coroutine is already inactive.
                            if (cont.isActive) cont.resume(null)
                            try {
                                onLoadFailed?.invoke(attempt, error.code, error.message)
                            } catch (_: Throwable) {}
                        }
                    },
                )
            } catch (t: Throwable) {
                // A synchronous throw from load is reported with code -1, unless a callback has
                // already fired.
                if (!fired.getAndSet(true)) {
                    if (cont.isActive) cont.resume(null)
                    try {
                        onLoadFailed?.invoke(attempt, -1, t.message)
                    } catch (_: Throwable) {}
                }
            }
            // 协程被取消时仅需打上标记，阻止后续回调继续触发
            cont.invokeOnCancellation { fired.set(true) }
        }
    }

    /** 对外暴露激励视频重载方法。 */
    fun reload() = ensureLoaded()

    /** 对外暴露资源回收入口。 */
    override fun shutdown() {
        // Release work is fully delegated to the base class.
        super.shutdown()
    }
}
