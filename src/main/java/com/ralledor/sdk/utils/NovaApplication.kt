/*
 * Sets up process-wide SDK state from the host Application, with onCreate(application) as the
 * entry point. That call runs only in the main process. In order, it stores the Application, opens
 * the default MMKV store, copies manifest meta-data and device facts into PackageSettings, and
 * registers two sets of callbacks. The process-level observer flips isEnterBack, starts AdMob and
 * AppLovin MAX through initAd on the first foreground, and forwards active/background events to
 * AdapterUtil.sdkCore. The per-activity callbacks keep AdapterUtil.currentActivity, activityList
 * and foregroundCount current for the rest of the SDK.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.getkeepsafe.relinker.ReLinker
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.RemoteGameConfig
import com.ralledor.core.entities.ThirdPartyTokens
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.ad.admob.Admob
import com.ralledor.sdk.ad.max.AppLovinMax
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.other.FirebaseSdkUtil
import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference

object NovaApplication {
    const val TAG = "[NovaApplication]"

    /**
     * The JvmName renames keep the generated property getters from having the same JVM signature
     * as the explicit getApplication(), isEnterBack() and getMmkvDefault() functions declared
     * beside them.
     */
    @get:JvmName("applicationValue")
    var application: Application? = null
    @get:JvmName("isEnterBackValue")
    var isEnterBack = false
    fun getApplication() = application
    fun isEnterBack() = isEnterBack
    /**
     * Weak references let the activities that are added here still be garbage-collected after they
     * are destroyed.
     */
    val activityList: MutableList<WeakReference<Activity?>> = ArrayList()
    /**
     * -1 means no activity has started yet; the first onActivityStarted turns it into 0 before
     * counting, so after one start it reads 1.
     */
    var foregroundCount: Int = -1
    @get:JvmName("mmkvDefaultValue")
    var mmkvDefault: MMKV? = null
    fun getMmkvDefault() = mmkvDefault

    /**
     * Resolves MAIN/LAUNCHER activities inside this package and returns the class name of the
     * first match, or null when none is declared.
     */
    private fun getLauncherActivityName(application: Application): String? {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(application.packageName)

        val pm = application.packageManager
        val resolveInfos = pm.queryIntentActivities(intent, 0)
        if (resolveInfos.isNotEmpty()) {
            return resolveInfos[0].activityInfo.name
        }
        return null
    }

    /**
     * Turns true only when the manifest meta-data sets developerMode to "develop"; it gates the
     * println fallback in printLog.
     */
    var isPrintLog = false

    /**
     * Each key is copied with a fallback: "google" for sCode, "NA" for regionCode and an empty
     * string for the rest. Bundle.getString also returns the fallback when a key holds a
     * non-string value.
     */
    private fun getMetaDataValue(application: Application) {
        try {
            val activityInfo =
                application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            val bundle = activityInfo.metaData
            if (bundle != null) {
                val gameCode = bundle.getString("gameCode", "")
                PackageSettings.put("gameCode", gameCode)

                (bundle.getString("sCode", "google")).apply {
                    PackageSettings.put("sCode", this)
                }

                (bundle.getString("regionCode", "NA")).apply {
                    PackageSettings.put("regionCode", this)
                }

                (bundle.getString("sdkTag", "")).apply {
                    PackageSettings.put("sdkTag", this)
                }

                (bundle.getString("facebookAppId", "")).apply {
                    PackageSettings.put("facebookAppId", this)
                }

                (bundle.getString("adjustAppToken", "")).apply {
                    PackageSettings.put("adjustAppToken", this)
                }
                (bundle.getString("adjustDefaultTracker", "")).apply {
                    PackageSettings.put("adjustDefaultTracker", this)
                }

                (bundle.getString("tdAppId", "")).apply {
                    PackageSettings.put("tdAppId", this)
                }
                (bundle.getString("tdServerUrl", "")).apply {
                    PackageSettings.put("tdServerUrl", this)
                }

                (bundle.getString("dmaAppId", "")).apply {
                    PackageSettings.put("dmaAppId", this)
                }
                (bundle.getString("dmaDomain", "")).apply {
                    PackageSettings.put("dmaDomain", this)
                }

                (bundle.getString("sobotAppKey", "")).apply {
                    PackageSettings.put("sobotAppKey", this)
                }
                (bundle.getString("sobotHost", "")).apply {
                    PackageSettings.put("sobotHost", this)
                }

                (bundle.getString("maxSdkKey", "")).apply {
                    PackageSettings.put("maxSdkKey", this)
                }

                (bundle.getString("lineChannelId", "")).apply {
                    PackageSettings.put("lineChannelId", this)
                }

                (bundle.getString("hhGameToken", "")).apply {
                    PackageSettings.put("hhGameToken", this)
                }

                (bundle.getString("admobRewardedUnitIds", "")).apply {
                    PackageSettings.put("admobRewardedUnitIds", this)
                }

                // sfCode is always written as an empty string, whatever the manifest holds.
                PackageSettings.put("sfCode", "")

                (bundle.getString("kakaoAppKey", "")).apply {
                    PackageSettings.put("kakaoAppKey", this)
                }

                val developerMode = bundle.getString("developerMode", "")
                if (developerMode == "develop") {
                    isPrintLog = true
                }
                PackageSettings.put("developerMode", developerMode)
                (bundle.getString("developerEnvironment", "")).apply {
                    PackageSettings.put("developerEnvironment", this)
                }
            }
            // Runs even when the meta-data bundle is null. Its own NameNotFoundException lands in
            // the catch below, which leaves the device fields unset.
            initPackageSettings(application)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

     /**
      * Both ad SDKs are reached through reflection on the Kotlin object's static INSTANCE field. A
      * failure in either one is caught and logged, so it cannot stop the other.
      */
     fun initAd(application: Application) {
        // An empty stored string, or a null MMKV store when initMMKV failed, gives null tokens; a
        // null config is handled the same way.
        val tokens = mmkvDefault?.decodeString("third-party-tokens", "")?.let { json ->
            printLog("Third Party Tokens JSON: $json")
            if (json.isNotEmpty()) ThirdPartyTokens(json) else null
        }
        val config = mmkvDefault?.decodeString("remoteGameConfig", "")?.let { json ->
            printLog("Remote Game Config JSON: $json")
            if (json.isNotEmpty()) RemoteGameConfig(json) else null
        }
        // Copies the flag at call time, so both init calls receive the same value.
        val isPrintLog = isPrintLog
        // Falls back to (1 to 1) when there is no remote config or it has no adMediationRandom.
        // For example, on a first launch with nothing stored, both SDKs get weight 1.
        val (maxWeight, admobWeight) = config?.let { config ->
            config.adMediationRandom?.let { weightedRandom ->
                weightedRandom.getWeight(AdMediation.APPLOVIN_MAX) to
                        weightedRandom.getWeight(AdMediation.ADMOB)
            } ?: (1 to 1)
        } ?: (1 to 1)

        printLog("Ad Mediation Weights - Admob: $admobWeight, AppLovinMax: $maxWeight")
        // 初始化Admob
        val admobStartTime = SystemClock.elapsedRealtime()
        try {
            val admobClass = Admob::class.java
            // get(null) works because INSTANCE is a static field. getMethod needs the exact
            // primitive types (boolean, int) that init has on the JVM.
            val admobInstance = admobClass.getDeclaredField("INSTANCE").get(null)
            val initMethod = admobClass.getMethod(
                "init",
                Application::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                ThirdPartyTokens::class.java
            )
            initMethod.invoke(admobInstance, application, isPrintLog, admobWeight, tokens)
        } catch (e: Exception) {
            // Admob 初始化失败，不影响 AppLovinMax 初始化
            printLog("Admob init failed or not available: ${e.message}")
        }
        // The elapsed time is logged even after a failed init, so it then measures only the
        // failure path.
        printLog(
            "Admob init code spend time: ${
                SystemClock.elapsedRealtime() - admobStartTime
            } ms"
        )

        // 初始化AppLovinMax
        val maxStartTime = SystemClock.elapsedRealtime()
        try {
            val maxClass = AppLovinMax::class.java
            val maxInstance = maxClass.getDeclaredField("INSTANCE").get(null)
            val initMethod = maxClass.getMethod(
                "init",
                Application::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                ThirdPartyTokens::class.java
            )
            initMethod.invoke(maxInstance, application, isPrintLog, maxWeight, tokens)
        } catch (e: Exception) {
            // AppLovinMax 初始化失败
            printLog("AppLovinMax init failed or not available: ${e.message}")
        }
        printLog(
            "AppLovinMax init code spend time: ${
                SystemClock.elapsedRealtime() - maxStartTime
            } ms"
        )
    }

    /**
     * Any UnsatisfiedLinkError from native loading is reported through FirebaseSdkUtil.logCrash
     * and retried once with ReLinker as the library loader. If the retry also fails, mmkvDefault
     * stays null and callers fall back to their defaults.
     */
    private fun initMMKV(application: Application) {
        try {
            try {
                MMKV.initialize(application)
                mmkvDefault = MMKV.defaultMMKV()
            } catch (e: UnsatisfiedLinkError) {
                e.message?.let { message ->
                    FirebaseSdkUtil.logCrash("MMKV initialize failed. Sdk Report Error0: $message")
                }
                e.printStackTrace()
                try {
                    // 加载失败时改用 ReLinker 加载 so 库
                    MMKV.initialize(application) { libName ->
                        com.getkeepsafe.relinker.ReLinker.loadLibrary(application, libName)
                    }
                    mmkvDefault = MMKV.defaultMMKV()
                } catch (e: UnsatisfiedLinkError) {
                    e.printStackTrace()
                    e.message?.let { message ->
                        FirebaseSdkUtil.logCrash("MMKV initialize failed. Sdk Report Error1: $message")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initPackageSettings(application: Application) {
        val packageManager = application.packageManager
        val packageName = application.packageName
        // API 33 and later take the PackageInfoFlags overload; older releases use the deprecated
        // int-flags call.
        val packageInfo: PackageInfo =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            }

        // longVersionCode exists from API 28. A versionCode of 42 becomes "42" either way.
        val clientBuildVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toString()
        }

        // 设备信息
        val manufacturer = Build.BRAND
        PackageSettings.put("manufacturer", manufacturer)
        PackageSettings.put("sdkVersion", "6.5.7")
        PackageSettings.put("packageName", application.packageName)
        // A null versionName is stored as "unknown".
        PackageSettings.put("clientVersion", packageInfo.versionName ?: "unknown")
        PackageSettings.put("clientBuildVersion", clientBuildVersion)
        PackageSettings.put("deviceId", DeviceInfoUtil.getDeviceId())
        PackageSettings.put("os", "android")
        PackageSettings.put("osVersion", Build.VERSION.RELEASE)
        PackageSettings.put("idfa", "") // Android 不适用，保持为空
        PackageSettings.put("idfv", "") // Android 不适用，保持为空
        PackageSettings.put("deviceModel", Build.MODEL)
        PackageSettings.put("deviceBrand", manufacturer)
        PackageSettings.put("jailBreak", "")
    }

    /**
     * While AdapterUtil.sdkCore exists, messages always go to mdebug. Otherwise they print only
     * when isPrintLog is set, so logs before the meta-data is read are dropped unless sdkCore is
     * present.
     */
    fun printLog(message: String) {
        if (AdapterUtil.sdkCore != null) {
            mdebug("$TAG -> $message")
        } else {
            if (isPrintLog) println("$TAG -> $message")
        }
    }

    /**
     * Compares the current process name with the package name. API 28 and later ask Application
     * directly; older releases search the running processes for this pid.
     */
    fun Application.isMainProcessSafe(): Boolean = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName() == packageName
        } else {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val pid = android.os.Process.myPid()
            // A null process list or no matching pid makes the comparison false.
            am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName == packageName
        }
    }.getOrElse {
        // 如果获取失败，按无法确认主进程处理，保守地当非主进程直接退出
        false
    }

    /**
     * A secondary process returns before application is stored, so application and mmkvDefault
     * stay null there.
     */
    fun onCreate(application: Application) {
        if (!application.isMainProcessSafe()) {
            println("Not in main process, return.")
            return
        }
        NovaApplication.application = application
        // MMKV must be opened before initAd reads tokens and config from it.
        initMMKV(application)
        // Meta-data is read before the observers are registered, so isPrintLog and PackageSettings
        // are set before the first lifecycle log.
        getMetaDataValue(application)
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                printLog("ProcessLifecycleOwner -> onStart")
                // isEnterBack is cleared on every process start. initAd runs only through the
                // block handed to markForegroundIfFirstTime, which is documented as firing once.
                isEnterBack = false
                // 只会跑一次
                AppForegroundTracker.markForegroundIfFirstTime {
                    printLog("Init Ads on first foreground")
                    initAd(application)
                }
                AdapterUtil.sdkCore?.onBecomeActive()
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                printLog("ProcessLifecycleOwner -> onStop")
                // Process-level onStop comes after the last activity stops, so this marks the
                // whole app as backgrounded.
                isEnterBack = true
                AdapterUtil.sdkCore?.onEnterBack()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }
        })

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Resolved once, when the callbacks object is built; it is used only for the
            // launcher/non-launcher log lines.
            val launcherActivityName = getLauncherActivityName(application)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                printLog(" Activity -> onActivityCreated -> ${activity.localClassName}")
                // Once AdapterUtil.isInitCurrentActivity is true, creation no longer replaces
                // currentActivity. The billing proxy activity is never taken as current.
                if (!AdapterUtil.isInitCurrentActivity &&
                    !activity.localClassName.contains("com.android.billingclient.api.ProxyBillingActivity")
                ) {
                    AdapterUtil.currentActivity = activity
                    printLog(" Activity -> onActivityCreated ${activity.localClassName}")
                }
                // Only activities whose localClassName contains the SDK activity package are
                // recorded.
                if (activity.localClassName.contains("com.ralledor.sdk.activity")) {
                    activityList.add(WeakReference(activity))
                }
                if (launcherActivityName != null && activity.javaClass.name == launcherActivityName) {
                    printLog(" Activity -> onActivityCreated -> $launcherActivityName -> ${activity.localClassName} is launcher activity.")
                } else {
                    printLog(" Activity -> onActivityCreated -> $launcherActivityName -> ${activity.localClassName} is not launcher activity.")
                }
            }

            override fun onActivityStarted(activity: Activity) {
                printLog("Activity -> onActivityStarted -> ${activity.localClassName} -》${activity.requestedOrientation}")
                if (foregroundCount == -1) {
                    foregroundCount = 0
                }
                foregroundCount++
            }

            override fun onActivityResumed(activity: Activity) {
                // On each resume except the billing proxy, currentActivity follows the foreground
                // activity.
                if (!activity.localClassName.contains("com.android.billingclient.api.ProxyBillingActivity")) {
                    AdapterUtil.currentActivity = activity
                    printLog("Activity -> onActivityResumed ${activity.localClassName}")
                }
            }

            override fun onActivityPaused(activity: Activity) {
                printLog("Activity -> onActivityPaused -> ${activity.localClassName}")
            }

            override fun onActivityStopped(activity: Activity) {
                printLog("Activity -> onActivityStopped -> ${activity.localClassName}")
                // Pairs with the increment in onActivityStarted. For example, two started
                // activities with one stopped leave the count at 1.
                foregroundCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                printLog("Activity -> onActivityDestroyed -> ${activity.localClassName}")
            }
        })
    }
}
