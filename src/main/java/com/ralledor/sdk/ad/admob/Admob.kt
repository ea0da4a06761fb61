/*
 * Runs Google Mobile Ads as one mediation. init checks weight, SDK class and manifest app id, then
 * starts AdmobInitTask on an IO coroutine. That task fills the rewarded and app-open manager maps,
 * keyed by unit id, and sets isInitialized. The preload functions call ensureLoaded on each
 * manager, either at once or after a polling task sees isInitialized. Until then showAd rejects.
 * Afterwards showAd picks a manager by ad type and turns its callback-based show into a promise,
 * while check adds managers for unit ids that appear later.
 */
package com.ralledor.sdk.ad.admob

import android.app.Application
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.AdType
import com.ralledor.core.entities.ThirdPartyTokens
import com.ralledor.core.reasons.AdErrorReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.ad.MediationUtils
import com.ralledor.sdk.utils.ActivityUtil
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ClazzUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Admob : MediationUtils(AdMediation.ADMOB) {
    const val TEST_DEVICE_HASHED_ID = ""

    /**
     * Set to true only by AdmobInitTask, after both maps are filled. It gates showAd, check and
     * the preloads, and sends repeat init calls to check instead.
     */
    val isInitialized = AtomicBoolean(false)
    /**
     * Set by init just before the manifest is read. AdmobInitTask subtracts it from
     * elapsedRealtime to log init durations.
     */
    var initStartTime: Long = 0L

    // use unitId as key
    var rewardedManager: MutableMap<String, RewardedAdManager> = mutableMapOf()
    var appOpenManager: MutableMap<String, AppOpenAdManager> = mutableMapOf()

    // |== Private Function ==|
    /**
     * Generic function to show different types of ads.
     * @param manager The ad manager responsible for the ad.
     * @param showFunc The function that actually triggers the SDK's show method.
     * @return A PromiseInterface that resolves with AdResult on success or rejects with AdErrorReason on failure.
     */
    private fun <T> showAdInternal(
        manager: T,
        adParams: AdParams,
        customerData: String,
        showFunc: (T, AdParams, String, (Boolean, AdErrorType, String?) -> Unit) -> Unit
    ): PromiseInterface<AdResult> {
        // showFunc gets a listener and decides when to call it. The promise is settled by the
        // first call, and any later call is ignored.
        val promise = Promise<AdResult>()
        showFunc(manager, adParams, customerData) { success, errorType, errorMessage ->
            if (promise.state == PromiseState.PENDING) { // Ensure promise is resolved/rejected only once
                if (success) {
                    promise.resolve(AdResult(adParams))
                } else {
                    // For example, a listener call of (false, errorType, null) rejects with
                    // errorType.name and "Show ad failed".
                    promise.reject(AdErrorReason(errorType.name, errorMessage?: "Show ad failed"))
                }
            }
        }
        return promise
    }

    /**
     * Called from AdmobInitTask on its IO coroutine with the manifest info and the meta-data key
     * of the id list. The managers it builds are not loaded here; loading is left to the preload
     * functions that run after isInitialized is set.
     */
    internal fun initAdUtils(applicationInfo: PackageItemInfo, token: ThirdPartyTokens?, adType: AdType, unitIdKey: String) {
        fetchUnitIds(applicationInfo, token, adType, unitIdKey).onEach { adUnitId ->
            printLog(" Ad Unit ID: $adUnitId")
            if (adUnitId.isNotEmpty()) {
                when (adType) {
                    AdType.REWARDED -> {
                        getOrCreateSafe(rewardedManager, adUnitId) {
                            RewardedAdManager(application!!, adUnitId)
                        }
                    }
                    AdType.APPOPEN -> {
                        getOrCreateSafe(appOpenManager, adUnitId) {
                            AppOpenAdManager(application!!, adUnitId)
                        }
                    }
                    else -> {
                        // Ad types other than these two only get a log line and no manager.
                        printLog("Ad type $adType is not supported for App Open Utils initialization.")
                    }
                }
            }
        }
    }

    // |  Public Request API  |
    fun check() {
        // Creates and loads managers for unit ids the core lists now but which had none at init
        // (app open only past the preload gate). Existing managers are never replaced.
        printLog("${TAG} -> check() -> isInitialized: ${isInitialized.get()}")
        // Before init completes, check leaves both maps untouched.
        if (!isInitialized.get()) {
            return
        }

        // Managers are built from application, so there is nothing to create without it.
        application?: return

        // 为不同类型的广告打印状态
        // 1. 检查 Rewarded 广告 (处理 map)
        AdapterUtil.sdkCore?.getAllAdUnitIds(adType = AdType.REWARDED, AdMediation.ADMOB)?.onEach { adUnitId ->

            printLog("${TAG} -> check() -> check ${AdType.REWARDED} adUnitId: ${adUnitId}")
            // 2. (核心) 检查未初始化的 Rewarded 广告
            if (adUnitId.isNotEmpty() && !rewardedManager.containsKey(adUnitId)) {
                // A rewarded manager made here starts loading at once, unlike those from
                // initAdUtils, which wait for preLoadRewardedAd.
                rewardedManager[adUnitId] = RewardedAdManager(application!!, adUnitId).also { it.ensureLoaded() }
                printLog("${TAG} -> check() -> AdmobRewardedUtils for unit ID $adUnitId initialized.")
            }
        }

        // 2. 检查 App Open 广告 (处理 map)
        AdapterUtil.sdkCore?.getAllAdUnitIds(adType = AdType.APPOPEN, AdMediation.ADMOB)?.onEach { adUnitId ->

            printLog("${TAG} -> check() -> check ${AdType.APPOPEN} adUnitId: ${adUnitId}")

            // 创建新广告
            if (adUnitId.isNotEmpty() && !appOpenManager.containsKey(adUnitId)) {
                appOpenManager[adUnitId] = AppOpenAdManager(application!!, adUnitId).also { if (checkAppOpenIsPreload()) it.ensureLoaded() }
                printLog("${TAG} -> check() -> AdmobAppOpenUtils for unit ID $adUnitId initialized.")
            }
        }
    }

    /**
     * isDebug and application are stored on every call, even those that return early. Checks run
     * in order: already initialized (then check only), zero weight, SDK class absent, missing app
     * id.
     */
    fun init(application: Application, isDebug: Boolean = false, weight: Int, token: ThirdPartyTokens? = null) {
        this.isDebug = isDebug
        this.application = application

        if (isInitialized.get()) {
            printLog("Admob is already initialized.")
            check()
            return
        }
        // For an Int this is true only for 0, so a negative weight such as -3 still initializes.
        if (abs(weight) < 1) {
            printLog("Admob weight is 0, skip initialization.")
            return
        }

        // Returns before any MobileAds call when ClazzUtil does not find the class by this name.
        if(!ClazzUtil.checkClazz("com.google.android.gms.ads.MobileAds")) {
            printLog("Google Mobile Ads SDK is not found.")
            return
        }

        initStartTime = SystemClock.elapsedRealtime()
        val packageManager = application.packageManager
        val applicationInfo = packageManager.getApplicationInfo(
            application.packageName, PackageManager.GET_META_DATA
        )
        val metadata = applicationInfo.metaData
        // When the manifest has no meta-data, init returns without a log line and isInitialized
        // stays false.
        if (metadata != null) {
            // The "" default makes an absent key give an empty id, which is caught just below.
            val appId = metadata.getString("com.google.android.gms.ads.APPLICATION_ID", "")!!
            if (appId.isEmpty()) {
                printLog("[WARN] Admob APP_ID is empty.")
                return
            }
            // init returns at once. Until the task sets isInitialized, showAd rejects and the
            // preloads defer.
            CoroutineScope(Dispatchers.IO).launch {
                AdmobInitTask.run(
                    isDebug,
                    application,
                    token,
                    applicationInfo
                )
            }
        }
    }

    /**
     * Returns early when the app-open preload gate is off. Otherwise, before init completes,
     * PreloadAppOpenTask polls every 50 ms on Main and then runs function. Because function reads
     * appOpenManager only when it runs, it also loads managers added in the meantime.
     */
    fun preLoadAppOpenAd() {
        if (!checkAppOpenIsPreload()) {
            return
        }
        printLog("${TAG} -> Attempting to preload App Open Ad...")
        val function: () -> Unit = {
            printLog("Preloading App Open Ad now... -> ${appOpenManager.keys}")
            appOpenManager.entries.onEach {
                it.value.ensureLoaded()
            }
        }

        if (!isInitialized.get()) {
            CoroutineScope(Dispatchers.Main).launch {
                PreloadAppOpenTask.run(
                    function = function
                )
            }
        }else {
            // After init, the managers load at once on the caller's thread.
            function()
        }
    }

    /**
     * Unlike app open there is no preload gate here, and the deferred path polls every 2 s.
     */
    fun preLoadRewardedAd() {
        printLog("${TAG} -> Attempting to preload Rewarded Ad...")
        val function: () -> Unit = {
            rewardedManager.onEach {
                val adUnitId = it.key
                val utils = it.value
                printLog(" Preloading Rewarded Ad for unit ID: $adUnitId -> hashCode:${utils.hashCode()}")
                utils.ensureLoaded()
            }
        }
        if (!isInitialized.get()) {
            CoroutineScope(Dispatchers.Main).launch {
                PreloadRewardedTask.run(
                    function = function
                )
            }
        }else {
            function()
        }
    }

    /**
     * Before init completes, showAd rejects with MediationNotInitialized. For REWARDED and APPOPEN
     * it passes the map and a factory for unitId to getOrCreateSafe, then shows the result.
     */
    fun showAd(
        adParams: AdParams,
        customerData: String
    ): PromiseInterface<AdResult> {
        if (!isInitialized.get()) {
            return Promise.rejectedPromise(AdErrorReason("MediationNotInitialized", "Admob mediation is not initialized."))
        }

        val unitId = adParams.unitId

        return when (adParams.type) {
            AdType.REWARDED -> {
                // currentActivity is read when the show runs, not when the promise is created.
                showAdInternal(getOrCreateSafe(rewardedManager, unitId) { RewardedAdManager(application!!, unitId) }, adParams, customerData) { utils, adParams, customerData, listener ->
                    utils.show(ActivityUtil.currentActivity, adParams, customerData, listener)
                }
            }
            AdType.APPOPEN -> {
                showAdInternal(getOrCreateSafe(appOpenManager, unitId) { AppOpenAdManager(application!!, unitId) }, adParams, customerData) { utils, adParams, customerData, listener ->
                    utils.show(ActivityUtil.currentActivity, adParams, customerData, listener)
                }
            }
            else -> {
                // Any other ad type rejects at once and the maps are not touched.
                Promise.rejectedPromise(AdErrorReason("DontSupportAdType", "Unsupported ad type ${adParams.type}"))
            }
        }
    }
}
