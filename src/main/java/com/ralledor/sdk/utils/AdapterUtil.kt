/*
 * Acts as a singleton bridge that holds the BaseGameKit core, the Application and the current
 * activity, and forwards game requests (login, purchase, tracking, language, agreements) to the
 * core. The first init call builds the core and wires up partners and config listeners. Later init
 * calls only re-run the core's init. Most entry points first check isSdkCoreInit() and then
 * reject, return null or return early when no core exists. Ad checks run once the remote config is
 * fetched and again after each successful login.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.util.Log
import android.widget.Toast

import com.ralledor.core.BackgroundEvents
import com.ralledor.core.BaseGameKit
import com.ralledor.core.entities.AgreementType
import com.ralledor.core.entities.GamePlayer
import com.ralledor.core.entities.GameRole
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.PlatformCredentials
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RemoteGameConfig
import com.ralledor.core.entities.SharingData
import com.ralledor.core.globals.Language
import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.mwarning
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.payment.entities.PurchaseResult
import com.ralledor.core.tracking.TrackingKit
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.activity.PamentCallActivity
import com.ralledor.sdk.activity.UserCenterActivity
import com.ralledor.sdk.ad.admob.Admob
import com.ralledor.sdk.ad.max.AppLovinMax
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.other.FirebaseSdkUtil
import com.ralledor.sdk.utils.other.PartnerManager
import com.ralledor.sdk.utils.other.TDUtil
import com.ralledor.sdk.view.CustomFloatingView

import org.json.JSONException
import org.json.JSONObject

object AdapterUtil {
    /**
     * The JvmName on the generated getter keeps it from clashing with the explicit getSdkCore()
     * below, which has the same JVM signature; the next two properties do the same.
     */
    @get:JvmName("sdkCoreValue")
    var sdkCore: BaseGameKit? = null
    @get:JvmName("applicationValue")
    lateinit var application: Application
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException;
     * isInitCurrentActivity tests for that.
     */
    @get:JvmName("currentActivityValue")
    lateinit var currentActivity: Activity
    fun getSdkCore() = sdkCore
    fun getApplication() = application
    fun getCurrentActivity() = currentActivity

    val sharingData = SharingData()
    /**
     * One floating view is created lazily and reused by every ageLimitView call.
     */
    var ageLimitView: CustomFloatingView? = null

    /**
     * Only the first call uses application, isDebug and language; once a core exists, these
     * arguments are ignored and only sdkCore.init() runs again.
     */
    fun init(application: Application, isDebug: Boolean, language: Language): PromiseInterface<Unit> {
        return if (isSdkCoreInit()) {
            sdkCore!!.init()
        } else {
            initSelf(application, isDebug, language)
        }
    }

    private fun initSelf(application: Application, isDebug: Boolean, language: Language): PromiseInterface<Unit> {
        // This must be set before currentLanguage is assigned, because that setter rewraps the
        // application context only when isInitApplication() is true.
        this@AdapterUtil.application = application
        FirebaseSdkUtil.getAdIDbyCoroutine(application)
        // The core must exist before currentLanguage is set, so that the setter also pushes the
        // language into it.
        sdkCore = BaseGameKit(
            EngineInterfaceImpl(),
            language
        )
        sdkCore!!.isDebug = isDebug
        currentLanguage = language
        mdebug(" sdkCore -> hashCode: ${sdkCore?.hashCode() ?: 0}")
        PartnerManager.init(application, isDebug)
        val promise = Promise<Unit>()
        // The returned promise resolves before device info and integrity preparation run, so
        // callers do not wait for them; a failure in core init is passed on unchanged.
        sdkCore!!.init().then {
            promise.resolve(Unit)
            DeviceInfoUtil.getDeviceInfo()
            FirebaseSdkUtil.prepareIntegrity(application)
        }.otherwise {
            promise.reject(it)
        }
        // The ad check waits only for the config fetch and runs even if the init promise was
        // rejected.
        sdkCore!!.backgroundEvents.fetchConfigFinished.then {
            mdebug(" Config loaded, next to Check()")
            invokeAdCheck()
        }
        return promise
    }

    /**
     * 通过反射调用 Admob.check() 和 AppLovinMax.check()，失败时仅记录日志
     */
    
    private fun invokeAdCheck() {
        // Each ad network has its own try block, so a failure for Admob does not skip AppLovinMax.
        // Each block reads the Kotlin object's static INSTANCE field and invokes its public no-arg
        // check() on it.
        try {
            val admobClass = Admob::class.java
            val instance = admobClass.getDeclaredField("INSTANCE").get(null)
            admobClass.getMethod("check").invoke(instance)
        } catch (e: Exception) {
            mdebug("Admob.check() failed or not available: ${e.message}")
        }

        try {
            val maxClass = AppLovinMax::class.java
            val instance = maxClass.getDeclaredField("INSTANCE").get(null)
            maxClass.getMethod("check").invoke(instance)
        } catch (e: Exception) {
            mdebug("AppLovinMax.check() failed or not available: ${e.message}")
        }
    }

    /**
     * Shows the reusable floating view on the current activity at initialPoint, or dismisses it.
     */
    fun ageLimitView(isHidden: Boolean, initialPoint: Point) {
        val act = ActivityUtil.currentActivity
        // An explicit hide request takes this same path as a dead activity, so the warning is
        // logged in both cases.
        if (act.isDestroyed || act.isFinishing || isHidden) {
            mwarning("Bridge.ageLimitView -> currentActivity is not init")
            ageLimitView?.dismiss()
            return
        }

        if (ageLimitView == null) {
            ageLimitView = CustomFloatingView()
        }
        ageLimitView?.show(act, initialPoint)
    }

    /**
     * Finishes each activity whose weak reference is still live and skips cleared ones, then
     * empties the list so finished activities are not referenced again.
     */
    internal fun exitSdkActivity() {
        for (reference in NovaApplication.activityList) {
            if (reference.get() != null) {
                reference.get()!!.finish()
            }
        }
        NovaApplication.activityList.clear()
    }

    val remoteConfig: RemoteGameConfig?
        @JvmName("remoteConfigValue") get() = if (isSdkCoreInit()) {
            sdkCore!!.remoteGameConfig
        } else null

    fun isInitApplication(): Boolean {
        return this::application.isInitialized
    }


    fun getRemoteConfig() = remoteConfig

    val currentGameRole: GameRole?
        @JvmName("currentGameRoleValue") get() = if (sdkCore != null) {
            sdkCore!!.currentGameRole
        } else null

    fun setCurrentGameRole(value: GameRole?) {
        if (sdkCore != null) {
            sdkCore!!.currentGameRole = value
        }
    }

    /**
     * The backing field is read only while no core exists, so it starts as ENGLISH; once a core
     * exists, the getter returns the core's language instead.
     */
    var currentLanguage: Language = Language.ENGLISH
        get() = if (isSdkCoreInit()) {
            sdkCore!!.currentLanguage
        } else {
            field
        }
        set(value) {
            // The steps run in order: store the field, update the core if present, rewrap the
            // application context if it is set, then record game_lang as a TD super property. Only
            // a JSONException from that last step is caught.
            field = value
            if (sdkCore != null) {
                sdkCore!!.currentLanguage = value
            }
            if (isInitApplication()) {
                ContextWrapperUtil.wrap(application, value.lang)
            }
            // 持有用户游戏语言
            try {
                TDUtil.setSuperProperties(mapOf("game_lang" to value.lang))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    fun getCurrentGameRole() = currentGameRole

    val trackingKit: TrackingKit?
        @JvmName("trackingKitValue") get() = if (isSdkCoreInit()) {
            sdkCore!!.trackingKit
        } else null
    fun getTrackingKit() = trackingKit

    /**
     * Any exception from tracking is logged and swallowed, so callers never see a failure.
     */
    fun logEvent(eventName: String, parameters: Map<String, Any>?, consumer: Int) {
        try {
            if (!isSdkCoreInit()) {
                mwarning("Bridge.logEvent -> sdkCore is not init")
                return
            }
            sdkCore!!.trackingKit.logEvent(eventName, parameters, consumer)
        } catch (e: Exception) {
            mwarning("Bridge.logEvent -> $eventName -> exception:" + e.message)
        }
    }

    val backgroundEvents: BackgroundEvents?
        get() = if (isSdkCoreInit()) {
            sdkCore!!.backgroundEvents
        } else null

    /**
     * The purchase flow runs the age check, then requires a logged-in player and a role, then
     * opens the payment activity; every outcome settles the returned promise.
     */
    fun purchase(productId: String, extensionParam: String?): PromiseInterface<PurchaseResult> {
        val promise = Promise<PurchaseResult>()
        try {
            if (!isSdkCoreInit()) {
                mwarning("Bridge.purchase -> sdkCore is not init")
                promise.reject(Throwable("sdkCore is not init"))
                return promise
            }
            checkAge().then {
                // Both playerId and roleId must be non-empty. A missing player also gets the
                // "currentGameRole is null" rejection.
                val result = if (sdkCore!!.currentPlayer != null && sdkCore!!.currentPlayer!!.playerId.length > 0 && currentGameRole != null && currentGameRole!!.roleId.length > 0) {
                    PamentCallActivity.startSelf(ActivityUtil.currentActivity, productId, extensionParam)
                } else {
                    Promise.rejectedPromise(Throwable("currentGameRole is null"))
                }
                // The payment result, or the rejection, is handed to the outer promise through
                // takeDelegation.
                return@then result.takeDelegation(promise)
            }.otherwise {
                promise.reject(it)
            }
        } catch (e: Exception) {
            mwarning("Bridge.purchase -> exception:" + e.message)
            return Promise.rejectedPromise(e)
        }
        return promise
    }

    fun fetchProductCatalog(productIds: List<String>): PromiseInterface<List<ProductInfo>>  {
        if (!isSdkCoreInit()) {
            mwarning("Bridge.fetchProductCatalog -> sdkCore is not init")
            return Promise.rejectedPromise(Throwable("sdkCore is not init"))
        }
        // This skips the age and login checks and asks the engine's payment handler directly.
        return sdkCore!!.engine.getPaymentHandler().getAppProductInfo(productIds)
    }

    fun login(activity: Activity): PromiseInterface<GamePlayer> {
        val promise = Promise<GamePlayer>()
        try {
            if (!isSdkCoreInit()) {
                mwarning("Bridge.login -> sdkCore is not init")
                promise.reject(Throwable("sdkCore is not init"))
                return promise
            }
            // On success the caller receives it.getReveal(); then the login result dialog is shown
            // and the ad checks run again.
            sdkCore!!.login().then {
                promise.resolve(it.getReveal())
                DialogUtil.showLoginResult(activity, it)
                invokeAdCheck()
            }.otherwise {
                promise.reject(it)
            }
        } catch (e: Exception) {
            mwarning("Bridge.login -> exception:" + e.message)
            // Only the message is kept, so the original exception's type and stack are lost.
            promise.reject(Throwable(e.message))
        }
        return promise
    }

    // --- 带平台/凭证的登录 ---
    fun loginByPlatform(
        activity: Activity,
        platform: Platform,
        platformCredential: PlatformCredentials
    ): PromiseInterface<Player> {
        val promise = Promise<Player>()
        try {
            if (!isSdkCoreInit()) {
                mwarning("Bridge.loginByPlatform -> sdkCore is not init")
                promise.reject(Throwable("sdkCore is not init"))
                return promise
            }
            sdkCore!!.loginForPlatform(platform, platformCredential).takeDelegation(promise)
            return promise
        } catch (e: Exception) {
            mwarning("Bridge.loginByPlatform -> exception:" + e.message)
            return Promise.rejectedPromise(e)
        }
    }

    fun switchAccount(): PromiseInterface<GamePlayer> {
        val promise = Promise<GamePlayer>()
        try {
            if (!isSdkCoreInit()) {
                mwarning("Bridge.switchAccount -> sdkCore is not init")
                promise.reject(Throwable("sdkCore is not init"))
                return promise
            }
            // A forced login (login(true)) starts only after the user confirms; a declined or
            // failed dialog rejects the promise.
            DialogUtil.showSwitchConfirm().then{
                sdkCore!!.login(true).then {
                    // The result is rebuilt as a GamePlayer from the player's id, platform and
                    // token.
                    promise.resolve(GamePlayer(it.playerId, it.platform, it.getPlayerToken()))
                }.otherwise {
                    promise.reject(it)
                }
            }.otherwise {
                promise.reject(it)
            }
        } catch (e: Exception) {
            mwarning("Bridge.switchAccount -> exception:" + e.message)
            promise.reject(Throwable(e.message))
        }
        return promise
    }

    fun showAgreement(type: AgreementType) {
        // A missing core or an empty URL makes this a silent no-op.
        val url = sdkCore?.getAgreement(type) ?: ""
        if (url.isEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // resolveActivity returns null when no installed app handles ACTION_VIEW for the URL, so a
        // toast is shown instead of crashing on startActivity.
        if (intent.resolveActivity(ActivityUtil.currentActivity.packageManager) != null) {
            ActivityUtil.currentActivity.startActivity(intent)
        } else {
            Toast.makeText(
                ActivityUtil.currentActivity,
                "No browser found on your device.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun showOfficialWebsite() {
        sdkCore?.showOfficial()
    }

    fun showOfficialRecharge() {
        sdkCore?.showOfficialRecharge()
    }

    fun showUserCenter(activity: Activity) {
        // Only a destroyed activity is rejected; a finishing one still starts UserCenterActivity.
        if (activity.isDestroyed) {
            mwarning("Bridge.showUserCenter -> currentActivity is not init")
            return
        }
        activity.startActivity(Intent(activity, UserCenterActivity::class.java))
    }

    val isInitCurrentActivity: Boolean
        get() = this::currentActivity.isInitialized


    /**
     * This is true as soon as initSelf assigns the core, even if the core's init() later fails.
     */
    fun isSdkCoreInit(): Boolean {
        return sdkCore != null
    }
    val isSdkCoreInit: Boolean @JvmName("sdkCoreInit") get() = isSdkCoreInit()

    /**
     * Returns the referrer parsed as a JSONObject, or logs and returns null when the string is not
     * valid JSON.
     */
    fun extractFBInstallReferrerJSON(
        fbInstallReferrer: String
    ): JSONObject? {
        try {
            return JSONObject(fbInstallReferrer)
        } catch (exception: JSONException) {
            Log.d("example", exception.message!!)
        }
        return null
    }

    /**
     * Decides whether a purchase may proceed; a resolved promise lets it continue.
     */
    private fun checkAge(): PromiseInterface<Unit> {
        // 0. 年龄校验未开启时，直接放行
        val allowed = sdkCore?.remoteGameConfig?.ageSignalsAllowed
        // Only an explicit false skips the check. A null value, because there is no core or no
        // config, falls through to the channel test.
        if (allowed == false) {
            mwarning("Bridge.checkAge -> ageSignalsAllowed is false。 Continue purchase without age check.")
            return Promise.resolvedPromise(Unit)
        }

        // 1. 仅 google 渠道包拉取年龄信号，其余直接放行
        if (PackageSettings.get("sCode") == "google") {
            return FirebaseSdkUtil.fetchAgeSignals()
        }
        return Promise.resolvedPromise(Unit)

    }
}
