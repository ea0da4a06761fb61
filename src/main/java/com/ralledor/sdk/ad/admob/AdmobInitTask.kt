/*
 * Runs on the IO coroutine that Admob.init launches. It applies a debug test-device setting, then
 * starts MobileAds.initialize with a logging callback. It fills the manager maps, setting up app
 * open only when there is a token, and sets isInitialized. Last, it preloads on the main thread.
 */
package com.ralledor.sdk.ad.admob

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.ralledor.core.entities.AdType
import com.ralledor.core.entities.ThirdPartyTokens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdmobInitTask {


    /**
     * Runs from the initialize callback, so its time runs up to the SDK's callback. The log at the
     * end of run measures up to the end of run instead.
     */
    private fun logInitStatus(isDebug: Boolean, initializationStatus: InitializationStatus) {
        val versionInfo = MobileAds.getVersion()
        val initEndTime = SystemClock.elapsedRealtime()
        val initSpendTime = initEndTime - Admob.initStartTime
        Admob.printLog("Google Mobile Ads SDK Version: $versionInfo, Admob init real spend time ${initSpendTime}ms")
        if(isDebug) {
            // Per-adapter state, description and latency are logged only in debug mode.
            val statusMap = initializationStatus.adapterStatusMap
            for ((adapterClass, status) in statusMap) {
                Admob.printLog("Adapter Name: $adapterClass, " + "Status: ${status.initializationState.name}, " + "Description: ${status.description}, " + "Latency: ${status.latency}")
            }
        }
    }

    suspend fun run(isDebug: Boolean, application: Application, token: ThirdPartyTokens?, applicationInfo: ApplicationInfo) {
        if (isDebug) {
            // Debug mode: set up test device
            val testDeviceIds = listOf(Admob.TEST_DEVICE_HASHED_ID)
            val configuration =
                RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(configuration);
        }
        // initialize returns without waiting for its callback, so the maps and isInitialized do
        // not wait for the SDK to finish.
        MobileAds.initialize(application) { initializationStatus ->
            logInitStatus(isDebug, initializationStatus)
        }
        // App-open managers need a non-null token, while rewarded ones are always set up.
        if(token!= null) {
            Admob.initAdUtils(applicationInfo, token, AdType.APPOPEN, "admobAppOpenUnitIds")
        }
        Admob.initAdUtils(applicationInfo, token, AdType.REWARDED, "admobRewardedUnitIds")
        // Set only after both maps are filled, so the preload calls below run immediately on the
        // main thread, where showAd and check add managers to the maps they iterate.
        Admob.isInitialized.set(true)
        Admob.printLog("Google Mobile Ads SDK init finish spend time ${SystemClock.elapsedRealtime() - Admob.initStartTime}ms")
        // isInitialized is already true here, so both preloads skip their polling tasks.
        withContext(Dispatchers.Main) {
            Admob.preLoadAppOpenAd()
            Admob.preLoadRewardedAd()
        }
    }
}
