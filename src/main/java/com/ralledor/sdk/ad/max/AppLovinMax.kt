/*
 * Adapts AppLovin MAX mediation for the app as a singleton. It reads the SDK key and unit ids from
 * manifest meta-data and the token cache, initializes the SDK, then registers rewarded and
 * app-open managers per unit id and preloads them. The managers live in two maps keyed by unit id,
 * which init, check, both preload methods and showAd all share, always looked up through
 * getOrCreateSafe with a creation lambda. isInitialized gates the rest: showAd rejects while it is
 * false, and preload calls made earlier poll on the main thread until it turns true.
 */
package com.ralledor.sdk.ad.max

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.os.SystemClock
import cn.thinkingdata.analytics.TDAnalytics
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.facebook.ads.AdSettings
import com.ralledor.core.entities.AdErrorType
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.AdType
import com.ralledor.core.entities.ThirdPartyTokens
import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.mwarning
import com.ralledor.core.reasons.AdErrorReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.ad.MediationUtils
import com.ralledor.sdk.utils.ActivityUtil
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ClazzUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

object AppLovinMax : MediationUtils(AdMediation.APPLOVIN_MAX) {

    /**
     * Set true only at the end of the SDK initialize callback, after the manager maps are filled,
     * so anything that waits on it sees registered managers.
     */
    val isInitialized = AtomicBoolean(false)
    /**
     * Latch set after the rewarded preload lambda has run, so later perLoadRewardedAd calls return
     * at once.
     */
    val isPreLoadRewardedAd = AtomicBoolean(false)
    /**
     * Latch for app-open preloading; it is also set when app-open preloading is turned off, so
     * later calls stop early.
     */
    val isPreLoadAppOpenAd = AtomicBoolean(false)

    /**
     * A LinkedHashMap keeps insertion order, so the preload loops visit managers in the order
     * their unit ids were registered.
     */
    var rewardedManagers: MutableMap<String, MaxRewardedAdManager> = LinkedHashMap()
    var appOpenManagers: MutableMap<String, MaxAppOpenAdManager> = LinkedHashMap()
    /**
     * Taken from elapsedRealtime at the start of init and used only to log how long initialization
     * took.
     */
    var initStartTime = 0L

    /**
     * Gets the unit ids for one ad type from fetchUnitIds, given the token and a manifest key, and
     * registers one manager per id. It runs inside the SDK init callback, after init has stored
     * application, which the !! below relies on.
     */
    private fun initAdUtils(
        applicationInfo: PackageItemInfo,
        token: ThirdPartyTokens?,
        adType: AdType,
        unitIdKey: String
    ) {
        val unitIds = fetchUnitIds(
            applicationInfo = applicationInfo,
            token = token,
            adType = adType,
            unitIdKey = unitIdKey
        )

        for (adUnitId in unitIds) {
            printLog("$mediation Ad Unit ID: $adUnitId")

            // Empty ids are skipped, so a blank entry never becomes a map key.
            if (adUnitId.isNotEmpty()) {
                when (adType) {
                    AdType.REWARDED -> {
                        getOrCreateSafe(rewardedManagers, adUnitId) {
                            MaxRewardedAdManager(application!!, adUnitId)
                        }
                    }

                    AdType.APPOPEN -> {
                        getOrCreateSafe(appOpenManagers, adUnitId) {
                            MaxAppOpenAdManager(application!!, adUnitId)
                        }
                    }

                    else -> {
                        printLog("Ad type $adType is not supported in initAdUtils of APPLOVIN_MAX")
                    }
                }
            }
        }
    }

    /**
     * Generic over the manager type so rewarded and app-open ads share one callback-to-Promise
     * bridge; showFunc gets a (success, errorType, message) callback.
     */
    private fun <T> showAdInternal(
        manager: T,
        adParams: AdParams,
        customerData: String,
        showFunc: (T, AdParams, String, (Boolean, AdErrorType, String?) -> Unit) -> Unit
    ): PromiseInterface<AdResult> {
        val promise = Promise<AdResult>()
        showFunc(manager, adParams, customerData) { success, errorType, message ->
            if (promise.state == PromiseState.PENDING) {
                // On failure the error type's name becomes the reason code, and a null message
                // falls back to "Show ad failed".
                if (success) promise.resolve(AdResult(adParams))
                else promise.reject(
                    AdErrorReason(
                        errorType.name,
                        message ?: "Show ad failed"
                    )
                )
            }
        }
        return promise
    }

    /**
     * Runs when init is called again after a successful start, to register managers for unit ids
     * that the sdk core knows for MAX.
     */
    fun check() {
        val isInitialized = isInitialized.get()
        printLog("check() -> isInitialized: $isInitialized")

        // Before initialization finishes this does nothing, because the init callback registers
        // managers itself.
        if (!isInitialized) return
        printLog("check() -> AppLovin is already initialized.")

        val rewardedAdUnits = AdapterUtil.sdkCore?.getAllAdUnitIds(AdType.REWARDED, AdMediation.APPLOVIN_MAX)
        rewardedAdUnits?.forEach { rewardedAdUnit ->
            mdebug("AppLovin -> check() -> check ${AdType.REWARDED} adUnitId: $rewardedAdUnit")
            if (rewardedAdUnit.isNotEmpty()) {
                getOrCreateSafe(rewardedManagers, rewardedAdUnit) {
                    // Loading is chained onto creation, so it runs only when the creation lambda
                    // runs for this unit id.
                    MaxRewardedAdManager(application!!, rewardedAdUnit).also { it.ensureLoaded() }
                }
            }
        }
        val appOpenAdUnits = AdapterUtil.sdkCore?.getAllAdUnitIds(AdType.APPOPEN, AdMediation.APPLOVIN_MAX)
        appOpenAdUnits?.forEach { appOpenAdUnit ->
            mdebug("AppLovin -> check() -> check ${AdType.APPOPEN} adUnitId: $appOpenAdUnit")
            if (appOpenAdUnit.isNotEmpty()) {
                getOrCreateSafe(appOpenManagers, appOpenAdUnit) {
                    // App-open managers made here load only when checkAppOpenIsPreload allows
                    // preloading.
                    MaxAppOpenAdManager(application!!, appOpenAdUnit).also { if (checkAppOpenIsPreload()) it.ensureLoaded() }
                }
            }
        }
    }

    fun init(
        application: Application,
        isDebug: Boolean = false,
        weight: Int,
        token: ThirdPartyTokens? = null
    ) {
        // isDebug and application are stored before any early return, so check() and later manager
        // creation use the latest Application even on repeat calls.
        this.isDebug = isDebug
        this.application = application

        if (isInitialized.get()) {
            printLog("AppLovin is already initialized. Next to check()")
            check()
            return
        }

        // For an Int this only skips a weight of 0; a negative weight such as -3 gives abs 3 and
        // initialization goes on.
        if (abs(weight) < 1) {
            printLog("AppLovin weight is 0, skip initialization.")
            return
        }

        // A class-name check, so a build without the AppLovin SDK returns here before any SDK call
        // below.
        if (!ClazzUtil.checkClazz("com.applovin.sdk.AppLovinSdk")) {
            printLog("AppLovin SDK is not found.")
            return
        }

        try {
            initStartTime = SystemClock.elapsedRealtime()

            val info: ApplicationInfo = application.packageManager.getApplicationInfo(
                application.packageName,
                PackageManager.GET_META_DATA
            )
            val metaData = info.metaData
            // With no meta-data nothing happens and isInitialized stays false.
            if (metaData != null) {
                val sdkKey = metaData.getString("maxSdkKey", "")
                // A missing maxSdkKey reads as the "" default and stops initialization here.
                if (sdkKey.isEmpty()) {
                    mwarning("AppLovin -> MAX_SDK_KEY is empty.")
                    return
                }

                // Collects cached rewarded, cached app-open, manifest rewarded and manifest
                // app-open ids in that order; the deduplicated list is passed to setAdUnitIds.
                var appLovinAdUnitIds = listOf<String>()

                //ad unit从cache获取
                token?.findAllAdUnitId(adType = AdType.REWARDED, adMediation = AdMediation.APPLOVIN_MAX)?.toList()?.let {
                    appLovinAdUnitIds += it
                }
                printLog("$TAG AppLovinMax Ad Unit IDs from cache1: $appLovinAdUnitIds")
                token?.findAllAdUnitId(adType = AdType.APPOPEN, adMediation = AdMediation.APPLOVIN_MAX)?.toList()?.let {
                    appLovinAdUnitIds += it
                }
                printLog("$TAG AppLovinMax Ad Unit IDs from cache2: $appLovinAdUnitIds")


                //ad unit从manifest获取
                val rewardedUnitIds = metaData.getString("maxRewardedUnitIds", "")
                if (rewardedUnitIds.isNotEmpty()) {
                    // The manifest value is comma-separated; "a, ,b" becomes ["a", "b"] after
                    // trimming and dropping empties.
                    appLovinAdUnitIds += rewardedUnitIds.split(',').map { it.trim() }
                        .filter { it.isNotEmpty() }
                }
                printLog("$TAG AppLovinMax Ad Unit IDs from cache3: $appLovinAdUnitIds")
                val appOpenUnitIds = metaData.getString("maxAppOpenUnitIds", "")
                if (appOpenUnitIds.isNotEmpty()) {
                    appLovinAdUnitIds += appOpenUnitIds.split(',').map { it.trim() }
                        .filter { it.isNotEmpty() }
                }
                printLog("$TAG AppLovinMax Ad Unit IDs from cache4: $appLovinAdUnitIds")
                //去重
                appLovinAdUnitIds = appLovinAdUnitIds.distinct()

                // distinct() keeps the first occurrence of each id, so the order of the four
                // sources is kept.
                printLog("$TAG AppLovinMax Ad Unit IDs from cache5: $appLovinAdUnitIds")
                //init
                val config =
                    AppLovinSdkInitializationConfiguration.builder(sdkKey)
                        .setMediationProvider(AppLovinMediationProvider.MAX)
                        .setAdUnitIds(
                            appLovinAdUnitIds
                        )
                        .build()

                // Facebook Audience Network DataProcessingOptions
                AdSettings.setDataProcessingOptions(arrayOf())

                // applovin开启debug日志
                val sdk = AppLovinSdk.getInstance(application)
                // SDK verbose logging follows the isDebug flag passed to init.
                sdk.settings.setVerboseLogging(isDebug)
                sdk.settings.userIdentifier = TDAnalytics.getDistinctId()
                // Inside this callback the order matters: managers are registered first, then
                // isInitialized is set, then preloading starts.
                sdk.initialize(config) { configuration ->
                    printLog(" AppLovinSdk.getInstance(this).initialize success! isDebug: $isDebug")

                    // App-open managers are registered here only when a token was given and
                    // preloading is on; otherwise check or showAd creates them on demand.
                    if (token != null && checkAppOpenIsPreload()) {
                        initAdUtils(
                            applicationInfo = info,
                            token = token,
                            adType = AdType.APPOPEN,
                            unitIdKey = "maxAppOpenUnitIds",
                        )
                    }

                    // Rewarded
                    initAdUtils(
                        applicationInfo = info,
                        token = token,
                        adType = AdType.REWARDED,
                        unitIdKey = "maxRewardedUnitIds"
                    )

                    // Setting the flag here also releases any preload coroutines polling for it.
                    isInitialized.set(true)

                    // 预加载广告
                    preLoadAppOpenAd()
                    perLoadRewardedAd()

                    printLog("AppLovin Max init finish spend time ${SystemClock.elapsedRealtime() - initStartTime}ms.")

                }
            }
        } catch (e: Exception) {
            // Any exception, such as the package lookup failing, is only printed; isInitialized
            // stays false and showAd keeps rejecting.
            e.printStackTrace()
        }
    }

    /**
     * Calls ensureLoaded on every registered rewarded manager once, either now or after
     * initialization completes.
     */
    fun perLoadRewardedAd() {
        printLog("perLoadRewardedAd called. isInitialized:${isInitialized.get()}, isPreLoadRewardedAd: ${isPreLoadRewardedAd.get()} ")
        if (isPreLoadRewardedAd.get()) return

        printLog("$TAG -> Attempting to preload Rewarded Ad...")
        val preload = {
            printLog("$TAG preLoadRewardedAd called. Start to preload Rewarded ads. ${rewardedManagers.keys}")
            rewardedManagers.forEach {
                it.value.ensureLoaded()
            }
            isPreLoadRewardedAd.getAndSet(true)
        }

        // Before initialization the coroutine waits 2000 ms, then checks the flag every 50 ms, for
        // as long as the flag stays false.
        if (!isInitialized.get()) {
            (CoroutineScope(Dispatchers.Main)).launch {
                delay(2000)
                while (!isInitialized.get()) {
                    delay(50) // 轮询
                }
                preload()
            }
        } else {
            preload()
        }
    }

    /**
     * Preloads every registered app-open manager once, and only when checkAppOpenIsPreload allows
     * it.
     */
    fun preLoadAppOpenAd() {
        printLog("$TAG preLoadAppOpenAd called. AppLovinSdk isInitialized:${AppLovinSdk.getInstance(application).isInitialized}")
        printLog("$TAG preLoadAppOpenAd called. isInitialized:${isInitialized.get()}, checkAppOpenIsPreload():${checkAppOpenIsPreload()}, isPreLoadAppOpenAd: ${isPreLoadAppOpenAd.get()}, ")

        // With preloading turned off the latch is set anyway, so the log lines above are the only
        // work that later calls do.
        if (!checkAppOpenIsPreload()) {
            isPreLoadAppOpenAd.getAndSet(true)
            return
        }
        if (isPreLoadAppOpenAd.get()) return

        printLog("$TAG -> Attempting to preload App Open Ad...")
        val preload = {
            printLog("$TAG preLoadAppOpenAd called. Start to preload AppOpen ads. ${appOpenManagers.keys}")
            appOpenManagers.forEach {
                it.value.ensureLoaded()
            }
            isPreLoadAppOpenAd.getAndSet(true)
        }

        // Unlike the rewarded path, polling here starts at once with no initial 2000 ms delay.
        if (!isInitialized.get()) {
            (CoroutineScope(Dispatchers.Main)).launch {
                while (!isInitialized.get()) {
                    delay(50) // 轮询
                }
                preload()
            }
        } else {
            preload()
        }
    }

    /**
     * Runs on the main dispatcher: app-open preloading first, then rewarded preloading 3 seconds
     * later, so the caller stays suspended for about that long.
     */
    suspend fun preloadSequentially() {
        withContext(Dispatchers.Main) {
            printLog("Preloading AppOpen Ads... ${AppLovinSdk.getInstance(application).isInitialized}")
            preLoadAppOpenAd()
            delay(3000) // 3秒后执行下一步

            printLog("Preloading Rewarded Ads...")
            perLoadRewardedAd()
        }
    }

    /**
     * Returns a Promise that settles on the manager's show callback; no ad is shown before
     * initialization.
     */
    fun showAd(
        adParams: AdParams,
        customerData: String
    ): PromiseInterface<AdResult> {
        // Rejects at once with reason code MediationNotInitialized.
        if (!isInitialized.get()) {
            return Promise.rejectedPromise(
                AdErrorReason(
                    "MediationNotInitialized",
                    "AppLovin Max is not initialized."
                )
            )
        }

        return when (adParams.type) {
            AdType.REWARDED -> {
                // A unit id not seen before gets a new manager here; nothing in this method
                // preloads it first.
                val m = getOrCreateSafe(rewardedManagers, adParams.unitId) {
                    MaxRewardedAdManager(application!!, adParams.unitId)
                }
                showAdInternal(m, adParams, customerData) { manager, params, data, callback ->
                    manager.show(ActivityUtil.currentActivity, params, data, callback)
                }
            }

            AdType.APPOPEN -> {
                val m = getOrCreateSafe(appOpenManagers, adParams.unitId) {
                    MaxAppOpenAdManager(application!!, adParams.unitId)
                }
                showAdInternal(m, adParams, customerData) { manager, params, data, callback ->
                    manager.show(ActivityUtil.currentActivity, params, data, callback)
                }
            }

            else -> {
                Promise.rejectedPromise(
                    AdErrorReason(
                        "DontSupportAdType",
                        "Unsupported ad type ${adParams.type}"
                    )
                )
            }
        }
    }
}
