/*
 * Implements the platform engine that the SDK core calls for storage, encoding and hashing,
 * shell-based network checks, analytics reporting, ad display and user-facing prompts. Analytics
 * calls are passed on to Adjust, Facebook, Firebase or ThinkingData, and reflected mediation
 * adapters serve ads. Dialog and login prompts run in dialogs or activities opened on
 * ActivityUtil.currentActivity and return promises that settle when the UI does. Shared state
 * comes from AdapterUtil: sdkCore must be set before ads or login history can be shown, and its
 * current player decides which login variant opens. NovaApplication.application must be set for
 * any Facebook event to be logged.
 */
package com.ralledor.sdk.utils

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.model.TDFirstEventModel

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.gson.Gson
import com.ralledor.core.EngineInterface
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdParams
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.BrowserType
import com.ralledor.core.entities.Deregister
import com.ralledor.core.entities.GameRole
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RegionalAgent
import com.ralledor.core.entities.TipsInfo
import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.merror
import com.ralledor.core.logging.mwarning
import com.ralledor.core.network.DnsClient
import com.ralledor.core.payment.PaymentHandlerInterface
import com.ralledor.core.reasons.AdErrorReason
import com.ralledor.core.storage.MutableKVStorage
import com.ralledor.core.storage.ReadonlyKVStorage
import com.ralledor.core.utils.DnsClientEngine
import com.ralledor.core.utils.JvmTimerEngine
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.TimerEngine
import com.ralledor.core.utils.ToolFunctionInterface
import com.ralledor.core.utils.Waitable
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.CmpActivity
import com.ralledor.sdk.activity.FragmentLoginActivity
import com.ralledor.sdk.activity.HHGamesWebViewActivity
import com.ralledor.sdk.network.FuelHttpEngine
import com.ralledor.sdk.pament.AppFactory
import com.ralledor.sdk.utils.AdapterUtil.isInitCurrentActivity
import com.ralledor.sdk.utils.AdapterUtil.isSdkCoreInit
import com.ralledor.sdk.utils.AdapterUtil.sdkCore
import com.ralledor.sdk.utils.DialogUtil.Companion.showBlocked
import com.ralledor.sdk.utils.DialogUtil.Companion.showFrozenDialog
import com.ralledor.sdk.utils.DialogUtil.Companion.showLogin
import com.ralledor.sdk.utils.NovaApplication.application
import com.ralledor.sdk.utils.other.AdjustUtil
import com.ralledor.sdk.utils.other.FirebaseSdkUtil

import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Currency

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

/**
 * Engine handed to the SDK core. It is Parcelable only so it can travel in a Parcel or Bundle.
 * Parceling carries no state, so the receiving side gets a fresh instance with newly built
 * storages.
 */
internal class EngineInterfaceImpl() : EngineInterface, Parcelable {

    /**
     * Reads nothing from the parcel, which matches writeToParcel writing nothing.
     */
    constructor(parcel: Parcel) : this()

    /**
     * Persistent store named "eventLog", created once per engine instance and kept apart from the
     * unnamed persistent store below.
     */
    override val eventLogStorage: MutableKVStorage = PersistentMutableKVStorage("eventLog")

    override val packageSettings: ReadonlyKVStorage = ReadonlyStorage()

    override val persistentStorage: MutableKVStorage = PersistentMutableKVStorage()

    /**
     * Session-scoped store, unlike the three persistent stores declared around it.
     */
    override val sessionStorage: MutableKVStorage = SessionMutableKVStorage()

    /**
     * Separate persistent store named "paymentLog", so payment order records do not share keys
     * with general persistent data.
     */
    override val paymentOrderStorage: MutableKVStorage = PersistentMutableKVStorage("paymentLog")

    /**
     * Stateless helpers handed to the core; each network helper starts its own coroutine per call.
     */
    override val toolFunctions: ToolFunctionInterface = object : ToolFunctionInterface {

        override fun decodeBase64(str: String): String {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is
            // caught, so callers get an empty result instead of an exception.
            try {
                return Base64.decode(str, Base64.DEFAULT).toString(Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        override fun encodeBase64(str: String): String {
            try {
                // NO_WRAP keeps the output on one line; DEFAULT would insert a newline every 76
                // characters. decodeBase64 above accepts either form.
                return Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ""
        }

        override fun md5(str: String): String {
            val input = str.toByteArray()
            // The 16-byte digest is read as an unsigned number and printed in hex, which drops
            // leading zeros. Example: a digest starting with byte 0x0a prints as 31 characters
            // beginning with "a", and padStart restores the leading "0" to make 32.
            return MessageDigest.getInstance("MD5").digest(input).let {
                BigInteger(1, it).toString(16).padStart(32, '0')
            }
        }

        override fun netPing(count: Int, target: String, callback: (List<String>) -> Unit): Waitable {
            // Arguments are passed as an array, so no shell parses them and the target stays one
            // argument. The "--" marks the end of options, so a target beginning with a dash is
            // not read as a ping option.
            return execNetworkCommand(arrayOf("ping", "-c", count.toString(), "--", target), callback)
        }

        override fun netTraceroute(
            target: String,
            port: String,
            maxHop: Int,
            callback: (List<String>) -> Unit
        ): Waitable {
            return execTracerouteCommand(target, maxHop, callback)
        }

        // Delegates to RC4Util with the key and plaintext and returns the resulting bytes
        // unchanged.
        override fun rc4(key: String, str: String): ByteArray {
            return RC4Util.encrypt(key, str)
        }

        private fun execNetworkCommand(cmd: String, callback: (List<String>) -> Unit): Waitable {
            return execNetworkCommand(cmd.trim().split(Regex("\\s+")).toTypedArray(), callback)
        }

        // The joined string is only used for log lines; the process itself is started from the
        // original argument array.
        private fun execNetworkCommand(args: Array<String>, callback: (List<String>) -> Unit): Waitable {
            val cmd = args.joinToString(" ")
            // async on the IO dispatcher starts at once, so the command runs whether or not the
            // caller ever awaits the returned Waitable.
            val deferred = CoroutineScope(Dispatchers.IO).async {
                mdebug("[start cmd]: execNetworkCommand -> $cmd")
                val result: MutableList<String> = mutableListOf()
                try {
                    // Only standard output is read; anything the command writes to standard error
                    // is not collected.
                    val process = Runtime.getRuntime().exec(args)
                    val reader = BufferedReader(InputStreamReader(process.inputStream))

                    var line = reader.readLine()
                    mdebug("[start cmd]: $cmd | pid=$process")
                    // Each output line is collected in order until the stream ends, which happens
                    // when the process closes its output.
                    while (null != line) {
                        mdebug("[=>] $line")
                        result.add(line)
                        line = reader.readLine()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The callback runs in finally, so it fires exactly once even if exec or
                    // reading fails. It receives the lines read so far, possibly an empty list.
                    callback(result)
                }
            }
            return object : Waitable() {
                /**
                 * Runs the base await and then blocks the calling thread until the command and its
                 * callback finish. Calling it on the main thread would freeze the UI for the whole
                 * ping.
                 */
                override fun await() {
                    super.await()
                    runBlocking {
                        deferred.await()
                    }
                }
            }
        }

        private fun execTracerouteCommand(
            target: String,
            maxHop: Int,
            callback: (List<String>) -> Unit
        ): Waitable {
            return object : Waitable() {
                override fun await() {
                    super.await()
                    runBlocking {

                    }
                }
            }
        }
    }

    /**
     * Builds one Adjust ad revenue record from the mediation source, amount, network, placement
     * and unit. customerDataStr travels as a callback parameter so it comes back in Adjust's
     * server callbacks.
     */
    override fun adjustLogAdRevenue(
        mediationName: String,
        price: Double,
        currency: String,
        networkName: String,
        networkPlacement: String,
        unitId: String,
        customerDataStr: String
    ) {
        val adRevenue = AdjustAdRevenue(mediationName)
        adRevenue.setRevenue(price, currency)
        adRevenue.setAdRevenueNetwork(networkName)
        adRevenue.setAdRevenuePlacement(networkPlacement)
        adRevenue.setAdRevenueUnit(unitId)
        adRevenue.addCallbackParameter("customerDataStr", customerDataStr)
        Adjust.trackAdRevenue(adRevenue)
        mdebug("Adjust 准备上报广告收入事件：" + price + " " + currency + " " + networkName+" "+networkPlacement+" "+unitId)
    }

    /**
     * A null params map sends a bare event. Otherwise each value is converted with toString and
     * attached as a partner parameter, so numbers and booleans arrive as strings.
     */
    override fun adjustLogEvent(eventToken: String, params: Map<String, Any>?) {
        mdebug("Adjust 准备上报事件：" + eventToken)
        val adjustEvent = AdjustEvent(eventToken)
        if (params != null) {
            for ((key, value) in params) {
                adjustEvent.addPartnerParameter(key, value.toString())
            }
        }
        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Purchase revenue is sent as a normal Adjust event carrying a revenue amount, not as ad
     * revenue.
     */
    override fun adjustLogRevenue(
        eventToken: String,
        price: Double,
        currency: String,
        orderId: String
    ) {
        val adRevenue = AdjustEvent(eventToken)
        adRevenue.setRevenue(price, currency)
        // Using the order id as the deduplication id lets Adjust drop repeated reports of the same
        // purchase. It is also sent back as the purchaseId callback parameter.
        adRevenue.setDeduplicationId(orderId)
        adRevenue.addCallbackParameter("purchaseId", orderId)
        Adjust.trackEvent(adRevenue)
        mdebug("adjustLogRevenue 准备上报收入事件：" + price + " " + currency + " " + orderId)
    }


    /**
     * Result promise settles with the ad outcome. It is rejected at once when the core is not
     * initialized or the mediation is not one of the two supported adapters.
     */
    override fun didShowAdCustomer(
        adParams: AdParams,
        customerData: String
    ): PromiseInterface<AdResult> {
        mdebug("EngineInterImpl -> didShowAdCustomer -> adParams: $adParams | customerData: $customerData")
        // Checked first so no adapter class is loaded before the core exists.
        if (sdkCore == null) return Promise.rejectedPromise(AdErrorReason("SdkNotInitialized", "Please init on first"))

        return when (adParams.mediation) {
            AdMediation.APPLOVIN_MAX -> invokeShowAd("com.ralledor.sdk.ad.max.AppLovinMax", adParams, customerData)
            AdMediation.ADMOB -> invokeShowAd("com.ralledor.sdk.ad.admob.Admob", adParams, customerData)
            else -> Promise.rejectedPromise(
                AdErrorReason(
                    "DontSupportMediation",
                    "No support ${adParams.mediation.platform}"
                )
            )
        }
    }

    /**
     * Shows an ad through the mediation adapter object that is looked up by reflection.
     */
    @Suppress("UNCHECKED_CAST")
    private fun invokeShowAd(
        className: String,
        adParams: AdParams,
        customerData: String
    ): PromiseInterface<AdResult> {
        // Expects a Kotlin object whose static INSTANCE field holds the singleton and which has a
        // public showAd(AdParams, String). A missing class, field or method turns into a rejected
        // promise, so an app built without that adapter fails softly. An exception thrown inside
        // showAd ends up there as well.
        return try {
            val clazz = Class.forName(className)
            val instance = clazz.getDeclaredField("INSTANCE").get(null)
            val method = clazz.getMethod("showAd", AdParams::class.java, String::class.java)
            // The cast checks only the raw PromiseInterface type, not the AdResult type argument.
            // A return value of any other type raises ClassCastException, which the catch below
            // also handles.
            method.invoke(instance, adParams, customerData) as PromiseInterface<AdResult>
        } catch (e: Exception) {
            mdebug("$className.showAd() failed or not available: ${e.message}")
            Promise.rejectedPromise(
                AdErrorReason(
                    "MediationNotInitialized",
                    "$className not available: ${e.message}"
                )
            )
        }
    }

    /**
     * Logs an ad impression whose value is the price. Nothing is sent when
     * NovaApplication.application is null, and any exception from the Facebook SDK is swallowed.
     */
    override fun facebookLogAdRevenue(price: Double, currency: String) {
        mdebug("Facebook 准备上报广告收入事件 $price $currency")
        try {
            application?.let {
                val logger = AppEventsLogger.newLogger(it)
                val params = Bundle()
                params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD")
                params.putString("ad_type", "rewarded_video")
                logger.logEvent(AppEventsConstants.EVENT_NAME_AD_IMPRESSION, price, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies params into a Bundle by runtime type. Int, Long, Float and Double keep their numeric
     * type, Boolean and Char become strings, and any other object is sent through its toString. A
     * null map sends the event with an empty bundle.
     */
    override fun facebookLogEvent(name: String, params: Map<String, Any>?) {
        try {
            application?.let {
                val logger = AppEventsLogger.newLogger(it)
                val paramsBundle = Bundle()
                params?.let {
                    for ((key1, value1) in it) {
                        when (value1) {
                            is String -> paramsBundle.putString(key1, value1)
                            is Boolean -> paramsBundle.putString(key1, value1.toString())
                            is Int -> paramsBundle.putInt(key1, value1)
                            is Long -> paramsBundle.putLong(key1, value1)
                            is Char -> paramsBundle.putString(key1, value1.toString())
                            is Float -> paramsBundle.putFloat(key1, value1)
                            is Double -> paramsBundle.putDouble(key1, value1)
                            else -> try {
                                paramsBundle.putString(key1, value1.toString())
                            } catch (e: Exception) {
                                mwarning(
                                    "LogEvent",
                                    "向Facebook上报${name}时，键(${key1})对应的值(value)不是基础数据类型，上报时将被舍弃"
                                )
                            }
                        }
                    }
                }
                logger.logEvent(name, paramsBundle)
                mdebug("Facebook 准备上报事件：" + name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing is logged when application is null or the currency code is unknown.
     * Currency.getInstance throws IllegalArgumentException for an unknown code, and that exception
     * is caught below.
     */
    override fun facebookLogRevenue(price: Double, currency: String, orderId: String) {
        mdebug("Facebook 准备上报内购收入事件 $price $currency")
        try {
            application?.let {
                val logger = AppEventsLogger.newLogger(it)
                val params = Bundle()
                params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId)
                // BigDecimal(Double) keeps the exact binary value, so 0.99 becomes
                // 0.9899999999999999911182158029987… before Facebook receives it.
                logger.logPurchase(BigDecimal(price), Currency.getInstance(currency), params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun firebaseLogEvent(name: String, params: Map<String, Any>?) {
        FirebaseSdkUtil.logEvent(name, params)
    }

    override fun firebaseLogRevenue(price: Double, currency: String, orderId: String) {
        FirebaseSdkUtil.logRevenue(price, currency, orderId)
    }


    /**
     * Returns a new DnsClient on every call; nothing is cached here.
     */
    override fun getDnsClient(): DnsClientEngine {
        return DnsClient()
    }


    override fun getPaymentHandler(): PaymentHandlerInterface {
        return AppFactory.getInstance()
    }


    /**
     * Each call creates a separate JvmTimerEngine, so timers obtained from different calls do not
     * share state.
     */
    override fun getTimer(): TimerEngine {
        return JvmTimerEngine()
    }

    override fun isEnterBack(): Boolean {
        return NovaApplication.isEnterBack
    }


    override fun promptAccountDeletion(deregister: Deregister): PromiseInterface<Unit> {
        return DialogUtil.showAccountDeletionDialog()
    }

    /**
     * The errorCallback ends the process with status 0, and canceledOnTouchOutside lets a tap
     * outside close the dialog. The IP block prompt below behaves the same, with only the message
     * resource changed.
     */
    override fun promptDeviceBlock(expToken: String): PromiseInterface<Unit> {
        return showBlocked(
            "",
            R.string.blocked_login_detail_device,
            null,
            errorCallback = { exitProcess(0) },
            canceledOnTouchOutside = true
        )
    }

    override fun promptFrozen(tipsInfo: TipsInfo): PromiseInterface<Unit> {
        return showFrozenDialog(tipsInfo)
    }

    override fun promptIDFA(): PromiseInterface<Unit> {
        return Promise.resolvedPromise(Unit)
    }

    override fun promptIPBlock(expToken: String): PromiseInterface<Unit> {
        return showBlocked(
            "",
            R.string.blocked_login_detail_ip,
            null,
            errorCallback = { exitProcess(0) },
            canceledOnTouchOutside = true
        )
    }

    /**
     * Shows a long toast only after a current activity has been recorded and only while it is
     * neither finishing nor destroyed. Otherwise the error is silently dropped.
     */
    override fun promptNetworkError() {
        if (isInitCurrentActivity){
            val currentActivity = ActivityUtil.currentActivity
            if (!currentActivity.isFinishing && !currentActivity.isDestroyed){
                ToastUtil.showL(currentActivity.getString(R.string.reason_network_error))
            }
        }
    }

    /**
     * Unlike the device and IP prompts, errorCallback is null here, so this dialog has no
     * exit-process path and uses the default outside-touch setting.
     */
    override fun promptPlayerBlock(expToken: String): PromiseInterface<Unit> {
        return showBlocked(
            "",
            R.string.blocked_login_detail_account,
            null,
            errorCallback = null
        )
    }

    /**
     * Opens the login flow on the current activity; the returned promise follows that flow.
     */
    override fun promptPlayerTokenExpired(): PromiseInterface<Unit> {
        return showLogin(ActivityUtil.currentActivity)
    }

    /**
     * Resolves immediately, without showing anything, when the current activity is finishing or
     * destroyed or when the agent is not HHGAMES. Callers therefore continue as if the prompt had
     * been completed.
     */
    override fun promptRealName(
        player: Player,
        type: RegionalAgent,
        contentUrl: String
    ): PromiseInterface<Unit> {
        val currentActivity = ActivityUtil.currentActivity
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            merror("promptTp -> 当前Activity为空，无法打开WebView")
            return Promise.resolvedPromise(Unit)
        }

        return when (type) {
            // The HHGames web activity is started on contentUrl, and its promise becomes the
            // result.
            RegionalAgent.HHGAMES -> HHGamesWebViewActivity.startSelf(
                currentActivity,
                contentUrl,
                false
            )

            else -> Promise.resolvedPromise(Unit)
        }
    }
    /**
     * BrowserType.Customer opens the content in an in-app WebView; every other type hands it to an
     * external browser. Nothing opens when the current activity is finishing or destroyed.
     */
    override fun promptTp(content: String, type: BrowserType) {
        mdebug("promptTp -> $content, type: $type , (type == BrowserType.Customer)=${type == BrowserType.Customer}")

        val currentActivity = ActivityUtil.currentActivity
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            merror("promptTp -> 当前Activity为空，无法打开WebView")
            return
        }
        if (type == BrowserType.Customer) {
            WebUtils.openWebView(currentActivity, content)
        } else {
            WebUtils.openBrowser(currentActivity, content)
        }
    }

    override fun showConfirmAgreementView(): PromiseInterface<Unit> {
        return DialogUtil.showConfirmAgreementDialog()
    }

    override fun showConnectNoticeView(): PromiseInterface<Unit> {
        return DialogUtil.showConnectNotice()
    }

    /**
     * The promise resolves with the integer result that CmpActivity.showDma produces.
     */
    override fun showDMAView(): PromiseInterface<Int> {
        return CmpActivity.showDma()
    }

    /**
     * The isSdkCoreInit check guards the !! dereferences below. A present, unexpired player opens
     * the history with the default argument, and every other case passes false.
     */
    override fun showLoginHistory(loginHistories: Array<LoginHistory>): PromiseInterface<Player> {
        if (!isSdkCoreInit()) {
            return Promise.rejectedPromise(Throwable("Please init sdk first"))
        }

        // isExpired is only reached after the null check succeeds, so the !! on its nullable
        // result cannot meet a null player.
        if (sdkCore!!.currentPlayer != null && !sdkCore!!.currentPlayer?.isExpired()!!) {
            return FragmentLoginActivity.showLoginHistory()
        }
        return FragmentLoginActivity.showLoginHistory(false)
    }

    override fun showLoginView(): PromiseInterface<Player> {
        mdebug("showLoginView ${ActivityUtil.currentActivity.getLocalClassName()}")
        // Same player test as showLoginHistory, but a null core does not reject here: it falls
        // through to the variant called with false.
        if (sdkCore != null && sdkCore!!.currentPlayer != null && !sdkCore!!.currentPlayer?.isExpired()!!) {
            return FragmentLoginActivity.showLogin(ActivityUtil.currentActivity, null)
        }
        return FragmentLoginActivity.showLogin(ActivityUtil.currentActivity, null, false)
    }

    override fun showQuickLoginView(): PromiseInterface<Player> {
        return Promise.resolvedPromise(Player(Json.parseToJsonElement("")))
    }

    override fun tdLogEvent(name: String, params: Map<String, Any>?) {
        // Gson first turns the map into JSON text, which org.json then parses, because
        // TDAnalytics.track takes a JSONObject. A null map sends empty properties.
        val extras = if (params != null) JSONObject(Gson().toJson(params)) else JSONObject()
        try {
            TDAnalytics.track(name, extras)
        } catch (e: Exception) {
            merror("Engine -> TDLogEvent -> $name report failed. Error: ${e.message}")
            e.printStackTrace()
        }
    }

    override fun tiktokLogEvent(name: String, params: Map<String, Any>?) {
        // 待实现
        mdebug("Tiktok待处理事件：" + name + " -> " + params)
    }

    override fun tiktokLogRevenue(name: String, price: Double, currency: String, orderId: String) {
        // 待实现
        mdebug("Tiktok待处理收入事件：" + name + " -> " + price + " " + currency + " " + orderId)
    }

    /**
     * TDFirstEventModel with a first-check id lets ThinkingData record only the first occurrence
     * of this event for that id. Failures are logged and swallowed.
     */
    override fun trackFirstEvent(name: String, firstCheckId: String, params: Map<String, Any>?) {
        try {
            val extras = if (params != null) JSONObject(Gson().toJson(params)) else JSONObject()
            val firstEvent = TDFirstEventModel(name, extras)
            firstEvent.setFirstCheckId(firstCheckId)
            TDAnalytics.track(firstEvent)
            merror("Engine -> trackFirstEvent -> 上报完成。 EventName:$name firstCheckId:$firstCheckId ")
        } catch (e: Exception) {
            merror("Engine -> trackFirstEvent -> 上报失败。 Error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * The params argument does not affect what is sent; all data comes from the core's current
     * player. With no player, nothing happens.
     */
    override fun trackLogin(params: Map<String, Any>?) {
        // 保存邮箱
        sdkCore?.currentPlayer?.getEmail()?.let {
            // The email is stored under "em" in persistent storage and also set as an Adjust
            // global callback parameter, so every later Adjust event carries it.
            sdkCore?.engine?.persistentStorage?.set("em", it)
            AdjustUtil.addGlobalCallbackParameter("em", it)
        }
        sdkCore?.currentPlayer?.let {
            // Sends the Firebase login event with the player's platform name, then sets the
            // Firebase user id and requests the push token.
            FirebaseSdkUtil.logLoginEvent(it.platform.platform)
            FirebaseSdkUtil.setUserId()
            FirebaseSdkUtil.getPushToken()
        }
    }

    /**
     * Sends the map to userAdd, which adds numeric values to the existing user properties rather
     * than replacing them.
     */
    override fun trackUserAdd(params: Map<String, Any>) {
        try {
            val userAdd = JSONObject(Gson().toJson(params))
            TDAnalytics.userAdd(userAdd)
        } catch (e: Exception) {
            merror("Engine -> trackUserAdd -> 上报失败。 Error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Every read of this property builds a new FuelHttpEngine, so two reads return different
     * objects. The println with the hashCode makes this visible in logs.
     */
    override val httpEngine: FuelHttpEngine
        get(){
            val engine=FuelHttpEngine()
            println("EngineInterfaceImpl -> getHttpEngine -> instance: $engine -> hashCode: ${engine.hashCode()}")
            return engine}

    /**
     * Sends the map to userSet, which overwrites user properties; a null map sends an empty
     * object.
     */
    override fun trackUserSet(params: Map<String, Any>?) {
        try {
            val userSet = if (params != null) JSONObject(Gson().toJson(params)) else JSONObject()
            TDAnalytics.userSet(userSet)
        } catch (e: Exception) {
            merror("Engine -> trackUserSet -> 上报失败。 Error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Does nothing unless both roleId and serverId are non-empty. The ThinkingData account is then
     * set to roleId, and the same id is added to every later Adjust event as ta_account_id.
     */
    override fun trackUserSet(gameRole: GameRole) {
        if (gameRole.roleId.isNotEmpty() && gameRole.serverId.isNotEmpty()) {
            try {
                TDAnalytics.login(gameRole.roleId)
                TDAnalytics.enableThirdPartySharing(4)

                // adjust上报ta_account_id
                Adjust.addGlobalCallbackParameter("ta_account_id", gameRole.roleId)

                // 角色创建时区
                trackUserSetOnce(
                    mapOf(
                        "role_create_zone" to TDAnalytics.getPresetProperties().zoneOffset
                    )
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * userSetOnce writes each property only if it has no value yet, so repeated calls keep the
     * first value.
     */
    override fun trackUserSetOnce(params: Map<String, Any>?) {
        try {
            val userSetOnce = if (params != null) JSONObject(Gson().toJson(params)) else JSONObject()
            TDAnalytics.userSetOnce(userSetOnce)
        } catch (e: Exception) {
            merror("Engine -> trackUserSetOnce -> 上报失败。 Error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    /**
     * Required Parcelable factory. createFromParcel delegates to the parcel constructor, which
     * returns a new engine with fresh storages, and newArray returns an array of nulls of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<EngineInterfaceImpl> {
        override fun createFromParcel(parcel: Parcel): EngineInterfaceImpl {
            return EngineInterfaceImpl(parcel)
        }

        override fun newArray(size: Int): Array<EngineInterfaceImpl?> {
            return arrayOfNulls(size)
        }
    }

}
