/*
 * Gives a game one object through which it calls the SDK for login, account switching and binding,
 * purchases, ads, sharing, permissions, role data, analytics and a customer-service chat. Most
 * members pass straight through to AdapterUtil or its sdkCore, so they take effect only after
 * initialize has set those up. Calls made through sdkCore?. do nothing while it is null.
 * Asynchronous work comes back as PromiseInterface values from the helpers, and login adds a wait
 * dialog around its promise. showCustomerService builds the chat request itself from remote
 * config, package settings, the current role, the current player and client info.
 */
package com.ralledor.sdk

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Point

import cn.thinkingdata.analytics.TDAnalytics

import com.google.gson.Gson
import com.ralledor.core.BackgroundEvents
import com.ralledor.core.entities.AdResult
import com.ralledor.core.entities.AdType
import com.ralledor.core.entities.AgreementType
import com.ralledor.core.entities.ConnectPlatform
import com.ralledor.core.entities.GamePlayer
import com.ralledor.core.entities.ServerType
import com.ralledor.core.entities.ShareContent
import com.ralledor.core.entities.ShareResult
import com.ralledor.core.globals.Language
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.payment.entities.PurchaseResult
import com.ralledor.core.reasons.AdErrorReason
import com.ralledor.core.tracking.TrackingKit
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.activity.FragmentBindActivity
import com.ralledor.sdk.activity.PermissionActivity
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.ActivityUtil
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.DialogUtil
import com.ralledor.sdk.utils.NovaApplication
import com.ralledor.sdk.utils.ShareKit
import com.sobot.chat.ZCSobotApi
import com.sobot.chat.api.model.Information

import org.json.JSONObject

object NovaKit {

    /**
     * Returns the promise from AdapterUtil.init unchanged, and the language defaults to ENGLISH
     * when none is given.
     */
    fun initialize(
        application: Application,
        isDebug: Boolean,
        language: Language = Language.ENGLISH
    ): PromiseInterface<Unit> =
        AdapterUtil.init(application, isDebug, language)


    val backgroundEvents: BackgroundEvents?
        get() = AdapterUtil.backgroundEvents

    fun setDebug(isDebug: Boolean) {
        // If sdkCore is still null, the flag is dropped and nothing is stored.
        AdapterUtil.sdkCore?.isDebug = isDebug
    }

    val sharingData get() = AdapterUtil.sharingData

    /**
     * 当前语言
     */
    var currentLanguage: Language
        get() = AdapterUtil.currentLanguage
        set(value) {
            AdapterUtil.currentLanguage = value
        }

    /**
     * This is null when there is no core or no current player; otherwise it is the value returned
     * by getReveal.
     */
    val currentPlayer: GamePlayer? get() = AdapterUtil.sdkCore?.currentPlayer?.getReveal()

    /**
     * 登录
     */
    fun login(activity: Activity): PromiseInterface<GamePlayer?> {
        // The dialog is shown before login starts and may be null, which is why the cancel call
        // below is null-safe.
        val waitDialog: Dialog? = ActivityUtil.createAndShowWaitDialog(activity)
        return AdapterUtil.login(activity).apply {
            // The cancel is registered on the same promise that is returned, so the caller still
            // sees the login result.
            eventually {
                waitDialog?.cancel()
            }
        }
    }

    fun onApplicationCreate(application: Application) {
        NovaApplication.onCreate(application)
    }

    val trackingKit: TrackingKit? get() = AdapterUtil.trackingKit

    /**
     * 切换账号
     *
     */
    fun switchAccount(): PromiseInterface<GamePlayer?> = AdapterUtil.switchAccount()

    /**
     * 请求产品目录
     */
    fun fetchProductCatalog(productIds: List<String>): PromiseInterface<List<ProductInfo>> =
        AdapterUtil.fetchProductCatalog(productIds)

    fun showRewardedAd(adUnitName: String, placement: String, extensionParam: String) =
        showAd(adUnitName, AdType.REWARDED, placement, extensionParam)

    /**
     * App-open ads take no extension data, so an empty string is passed on.
     */
    fun showAppOpenAd(adUnitName: String = "appopen", placement: String) =
        showAd(adUnitName, AdType.APPOPEN, placement, "")

    private fun showAd(
        adUnitName: String,
        adType: AdType,
        placement: String,
        extensionParam: String
    ): PromiseInterface<AdResult> {
        // This is null when sdkCore is null, meaning no request was made.
        val adPromise = AdapterUtil.sdkCore?.showAdCustomer(
            adUnitName,
            adType,
            placement,
            extensionParam
        )
        return if (adPromise != null) {
            adPromise
        } else {
            // A promise is returned in every case, and without a core it is already rejected with
            // a SdkNotInitialized reason.
            Promise.rejectedPromise(
                AdErrorReason(
                    "SdkNotInitialized",
                    " Please initialize the SDK first."
                )
            )
        }
    }

    /**
     * 结算 InApp
     */
    fun purchase(productId: String, extensionParam: String): PromiseInterface<PurchaseResult> =
        AdapterUtil.purchase(productId, extensionParam)

    /**
     * 事件上报
     *
     */
    fun logEvent(eventName: String, parameters: Map<String, Any?>, consumer: Int) {
        // This does nothing if trackingKit is null, and consumer is passed through as it is.
        AdapterUtil.trackingKit?.logEvent(eventName, parameters, consumer)
    }

    /**
     * 请求权限
     */
    fun requestPermission(
        activity: Activity,
        permission: Array<String>,
        isGuide: Boolean = true,
        content: Array<String> = arrayOf()
    ): PromiseInterface<Unit> =
        PermissionActivity.startSelf(activity, permission, content, isGuide)

    fun showUserCenter(activity: Activity) {
        AdapterUtil.showUserCenter(activity)
    }

    @Deprecated(
        "Use setRoleInfo instead, please",
        ReplaceWith("setRoleInfo")
    )
    /**
     * Passes the same nine arguments in the same order to setRoleInfo.
     */
    fun setGameRole(
        roleID: String,
        roleName: String,
        serverID: String,
        serverName: String,
        serverType: ServerType,
        level: Int,
        vipLevel: Int,
        coins: Int,
        isFirstLogin: Boolean
    ) = setRoleInfo(roleID, roleName, serverID, serverName,  serverType, level, vipLevel, coins, isFirstLogin)

    fun setRoleInfo(
        roleID: String,
        roleName: String,
        serverID: String,
        serverName: String,
        serverType: ServerType,
        level: Int,
        vipLevel: Int,
        coins: Int,
        isFirstLogin: Boolean
    ) {
        // Nothing is recorded when sdkCore is null, so calling this before initialize has no
        // effect.
        AdapterUtil.sdkCore?.setGameRole(
            roleID,
            roleName,
            serverID,
            serverName,
            serverType,
            level,
            vipLevel,
            coins,
            isFirstLogin
        )
    }

    fun showAgreement(type: AgreementType) {
        AdapterUtil.showAgreement(type)
    }

    fun showOfficial() {
        AdapterUtil.showOfficialWebsite()
    }

    /**
     * Only initialPoint reaches AdapterUtil, with false as the first argument, while
     * closeAgeLimitView passes true and Point(0, 0).
     */
    fun openAgeLimitView(activity: Activity, initialPoint: Point = Point(0, 0)) {
        AdapterUtil.ageLimitView(false, initialPoint)
    }

    fun closeAgeLimitView(activity: Activity) {
        AdapterUtil.ageLimitView(true, Point(0, 0))
    }

    fun connectAccount(activity: Activity, platform: ConnectPlatform): PromiseInterface<GamePlayer?> =
        FragmentBindActivity.bind(activity, platform)


    @Deprecated(
        "Use share(activity: Activity, shareContent: ShareContent) instead, please",
        ReplaceWith("share(activity, shareContent)")
    )
    fun share(activity: Activity, shareContents: Array<ShareContent>): PromiseInterface<Unit> {
        // An empty array is rejected here and never reaches ShareKit.
        if (shareContents.isEmpty()) {
            return Promise.rejectedPromise(Throwable("shareContents cannot be empty"))
        }
        return ShareKit.share(activity, shareContents)
    }

    fun share(activity: Activity, shareContent: ShareContent): PromiseInterface<ShareResult> =
        ShareKit.share(activity, shareContent)

    fun showCustomerService() {
        val adapterUtil = AdapterUtil
        val config = adapterUtil.remoteConfig
        // A null config counts the same as a disallowed one, and the method returns without
        // opening anything.
        if (config?.supportAllowed != true) return
        val key = PackageSettings.get("sobotAppKey")
        // Without a chat app key from package settings there is nothing to open.
        if (key.isEmpty()) return
        val information = Information()
        information.app_key = key
        val currentGameRole = adapterUtil.currentGameRole
        if (currentGameRole != null) {
            // The VIP flag comes from vipLevel, so level 3 gives isVip "1" and vip_level "3", and
            // level 0 gives "0" and "0".
            information.isVip = if (currentGameRole.vipLevel > 0) "1" else "0"
            information.vip_level = "${currentGameRole.vipLevel}"
            information.customer_fields = mapOf(
                "f96f32ee46dd47d8b46901ffc840d74b" to currentGameRole.serverId,
                "eddf134331af4c73ac49e10222333f71" to currentGameRole.serverName,
                "2a6eaf249fa84aafb7ced23cca97f771" to currentGameRole.roleId,
                "733c8418f18343c8ac089da1f2d7b7f3" to currentGameRole.roleName,
                "7c6b4774378c4d38b1734e45e778c5e2" to "${currentGameRole.level}"
            )
        }
        else {
            // With no role, the same five field keys are sent with empty values, so the chat
            // always receives the same set of fields.
            information.isVip = "0"
            information.vip_level = ""
            information.customer_fields = mapOf(
                "f96f32ee46dd47d8b46901ffc840d74b" to "",
                "eddf134331af4c73ac49e10222333f71" to "",
                "2a6eaf249fa84aafb7ced23cca97f771" to "",
                "733c8418f18343c8ac089da1f2d7b7f3" to "",
                "7c6b4774378c4d38b1734e45e778c5e2" to ""
            )
        }
        // Without a logged-in player, the device id identifies the user
        fun defaultSetup() {
            information.partnerid = adapterUtil.sdkCore?.clientInfo?.deviceId
            information.user_name = ""
        }
        // A logged-in player is identified by playerId and platform name; otherwise defaultSetup
        // uses the device id and an empty name.
        val player = currentPlayer
        if (player == null) {
            defaultSetup()
        }
        else {
            information.partnerid = player.playerId
            information.user_name = player.platform.platform
        }
        // Values can be null here when sdkCore or clientInfo is missing.
        val data = mutableMapOf<String, String?>()
        data["lang"] = currentLanguage.lang
        data["gameCode"] = adapterUtil.sdkCore?.clientInfo?.gameCode
        data["os"] = adapterUtil.sdkCore?.clientInfo?.os
        data["bundleId"] = adapterUtil.sdkCore?.clientInfo?.packageName
        information.params = data
        // joinToString writes null elements as the text "null", so language L, game code G and os
        // O give "L,G,O", and a missing core gives "L,null,null".
        val userLabel = arrayOf(currentLanguage.lang,
            adapterUtil.sdkCore?.clientInfo?.gameCode,
            adapterUtil.sdkCore?.clientInfo?.os)
        information.user_label = userLabel.joinToString(",")
        // The orientation is read from ActivityUtil.currentActivity, so that property must hold a
        // live activity when this runs.
        if (ActivityUtil.currentActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ZCSobotApi.setSwitchMarkStatus(1, true)
        }
        information.setUseVoice(false)
        information.setUseRobotVoice(false)
        // Nothing opens unless the application has been initialized, and in that case the
        // Information built above is discarded.
        if (adapterUtil.isInitApplication()) {
            // The two Chinese variants map to "zh-Hans" and "zh-Hant", and every other language
            // uses its own lang value.
            val language = when (adapterUtil.currentLanguage) {
                Language.CHINESE_SIMPLIFIED -> "zh-Hans"
                Language.CHINESE_TRADITIONAL -> "zh-Hant"
                else -> adapterUtil.currentLanguage.lang
            }
            ZCSobotApi.setInternationalLanguage(adapterUtil.application, language, true)
            ZCSobotApi.openZCChat(adapterUtil.application, information)
        }
    }
    
    fun showOfficialRecharge() {
        AdapterUtil.showOfficialRecharge()
    }

    /**
     * An empty map returns early. Gson turns the map into a JSON string, which is parsed again
     * into a JSONObject for TDAnalytics. Any exception is printed and not thrown to the caller.
     */
    fun userSet(params: Map<String, Any?>) {
        if (params.isEmpty()) {
            return
        }
        try {
            val json = Gson().toJson(params)
            val jsonObject = JSONObject(json)
            TDAnalytics.userSet(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same path as userSet but calls userSetOnce, with empty maps skipped and
     * exceptions printed.
     */
    fun userSetOnce(params: Map<String, Any?>) {
        if (params.isEmpty()) {
            return
        }
        try {
            val json = Gson().toJson(params)
            val jsonObject = JSONObject(json)
            TDAnalytics .userSetOnce(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This only shows the deletion dialog; whatever follows is left to DialogUtil.
     */
    fun deregisterAccount() {
        DialogUtil.showAccountDeletionDialog()
    }
}
