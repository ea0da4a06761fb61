/*
 * Configures and starts the Adjust SDK from package settings, and skips it entirely when
 * adjustAppToken is empty. The debug flag picks the sandbox environment and verbose logging. An
 * attribution listener copies each attribution's tracker, campaign and cost fields into
 * ThinkingData user properties. Global callback parameters attach the ThinkingData distinct id,
 * device id, game and store codes, package name, SDK version and any stored login identifiers.
 * TDAnalytics must already be initialized, since its distinct id is read here, and Adjust.initSdk
 * runs after every setting and parameter is in place.
 */
package com.ralledor.sdk.utils.other

import android.app.Application

import cn.thinkingdata.analytics.TDAnalytics

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.mwarning
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.DeviceInfoUtil

import org.json.JSONObject

object AdjustUtil {

    /**
     * 初始化 Adjust SDK.
     *
     */
    fun init(application: Application, isDebug: Boolean) {
        // AppToken
        val adjustAppToken = PackageSettings["adjustAppToken"]
        if (adjustAppToken.isEmpty()) {
            mwarning("Adjust -> APP_TOKEN is empty.")
            return
        }
        // Env
        val environment = if (isDebug) {
            AdjustConfig.ENVIRONMENT_SANDBOX
        } else {
            AdjustConfig.ENVIRONMENT_PRODUCTION
        }
        // Config
        val adjustConfig = AdjustConfig(
            application,
            adjustAppToken,
            environment
        )
        if (isDebug) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE)
        }
        // Facebook App Id
        val facebookAppId = PackageSettings["facebookAppId"]
        // The Facebook app id and the default tracker are optional; an empty setting leaves
        // Adjust's own default.
        if (facebookAppId.isNotEmpty()) {
            adjustConfig.setFbAppId(facebookAppId)
        }
        // 在后台启用事件发送。
        adjustConfig.enableSendingInBackground()
        adjustConfig.enableCostDataInAttribution()
        // Keeps at most 20 event deduplication ids.
        adjustConfig.setEventDeduplicationIdsMaxSize(20)
        adjustConfig.setUrlStrategy(
            listOf("adjust.world", "adjust.com"),
            true,
            false
        )
        // 归因接收侦听器
        adjustConfig.setOnAttributionChangedListener { attribution ->
            try {
                // Any failure while building the properties is caught, printed and sent to
                // Firebase when it has a message.
                val json = JSONObject()
                // 以下维度信息，若无特殊说明那么为广告平台回传的名称，比如 facebook 为 fb 等
                // 追踪链接 Token，等同于 myAdjustLink 中的 Token
                json.put("sdk_ad_tracker_token",
                    attribution.trackerToken)
                // 追踪链接标识，等同于 Campaign name 或 Adset name（依据媒体），或者是自定义的参数
                json.put("sdk_ad_tracker_name",
                    attribution.trackerName)
                // 广告来源
                json.put("sdk_ad_network",
                    attribution.network)
                // 广告系列名称
                json.put("sdk_ad_campaign",
                    attribution.campaign)
                // 广告组名称
                json.put("sdk_ad_adgroup",
                    attribution.adgroup)
                // 创意名称
                json.put("sdk_ad_creative",
                    attribution.creative)
                // Ad Name
                json.put("sdk_ad_click_label",
                    attribution.clickLabel)
                // 广告 ID
                json.put("sdk_ad_adid",
                    "")
                // 计费类型
                json.put("sdk_ad_cost_type",
                    attribution.costType)
                // 广告费用
                val costAmount = attribution.costAmount
                // JSONObject throws on NaN, so NaN becomes 0.0. A null cost makes put drop the
                // key, and a value such as 1.5 is stored as is.
                json.put("sdk_ad_cost_amount",
                    if (costAmount != null && costAmount.isNaN()) 0.0 else costAmount as Any?)
                // 广告费币种
                json.put("sdk_ad_cost_currency",
                    attribution.costCurrency)
                mdebug("Adjust AttributionChangedListener -> $json")
                // userSet runs on each attribution change, so the user profile follows the latest
                // attribution.
                TDAnalytics.userSet(json)
            } catch (exception: Exception) {
                exception.printStackTrace()
                exception.message?.let { FirebaseSdkUtil.logCrash(it) }
            }
        }

        // 默认追踪链接
        val defaultTracker = PackageSettings["adjustDefaultTracker"]
        if (defaultTracker.isNotEmpty()) {
            adjustConfig.setDefaultTracker(defaultTracker)
        }

        // 需要通过全局参数回传的数据维度

        // TDAnalytics 访客 Id
        addGlobalCallbackParameter("ta_distinct_id", TDAnalytics.getDistinctId())
        // SDK 设备码
        addGlobalCallbackParameter("nsdid", DeviceInfoUtil.getDeviceId())
        // 游戏 Code
        addGlobalCallbackParameter("game_code", PackageSettings["gameCode"])
        // 站点 Code
        addGlobalCallbackParameter("store_code", PackageSettings["sCode"])
        // SDK 商店地区
        addGlobalCallbackParameter("store_front_code", "")

        // App Bundle Id 包名
        addGlobalCallbackParameter("bundle_id", application.packageName)
        // SDK 版本
        addGlobalCallbackParameter("ns_sdk_version", "6.5.7")

        // These ids are added only when the SDK core and its persistent storage exist and the
        // value is non-empty; a missing core or storage skips all three.
        AdapterUtil.getSdkCore()?.engine?.persistentStorage?.let {
            val externalId = it.get("external_id")
            if (externalId.isNotEmpty()) {
                addGlobalCallbackParameter("external_id", externalId)
            }
            val emailAddress = it.get("em")
            if (emailAddress.isNotEmpty()) {
                addGlobalCallbackParameter("em", emailAddress)
            }
            val facebookLoginId = it.get("fb_login_id")
            if (facebookLoginId.isNotEmpty()) {
                addGlobalCallbackParameter("fb_login_id", facebookLoginId)
            }
        }

        Adjust.initSdk(adjustConfig)
    }

    /**
     * 添加全局参数.
     */
    fun addGlobalCallbackParameter(key: String, value: String) {
        // An empty key is dropped without any log, while an empty value is still sent.
        if (key.isNotEmpty()) {
            Adjust.addGlobalCallbackParameter(key, value)
        }
    }

}
