/*
 * Starts ThinkingData analytics and its strategy module when both tdAppId and tdServerUrl are set.
 * After init it publishes the distinct id and zone offset into AdapterUtil.sharingData. When the
 * SDK core is ready, it also stores the device id and registers client details as super properties
 * attached to tracked events. A trigger listener shows strategy messages as dialogs once a current
 * activity is known, and setSuperProperties lets other code register properties from a map.
 */
package com.ralledor.sdk.utils.other

import android.app.Application

import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.core.TDApp
import cn.thinkingdata.core.TDSettings
import cn.thinkingdata.strategy.TDStrategy

import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.mwarning
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.DialogUtil

import org.json.JSONException
import org.json.JSONObject

object TDUtil {

    /**
     * ThinkingAnalyticsSDK 集成
     */
    fun init(
        application: Application,
    ) {
        val tdAppId = PackageSettings["tdAppId"]
        val tdServerUrl = PackageSettings["tdServerUrl"]
        if (tdAppId.isEmpty() || tdServerUrl.isEmpty()) {
            mwarning("TDAnalytics -> TD_APP_ID or TD_SERVER_URL is empty.")
            return
        }
        var config = TDConfig.getInstance(
            application,
            tdAppId,
            tdServerUrl
        )
        config.enableAutoPush()
        TDAnalytics.init(config)
        // 开启日志
        if (AdapterUtil.getSdkCore()?.isDebug == true) {
            TDAnalytics.enableLog(true)
        }

        // 自动采集（事件类型位掩码）
        TDAnalytics.enableAutoTrack(63)
        AdapterUtil.sharingData.tdDistinctId = TDAnalytics.getDistinctId()
        // These reads come after TDAnalytics.init, which supplies the distinct id and preset
        // properties.
        AdapterUtil.sharingData.zoneOffset = TDAnalytics.getPresetProperties().zoneOffset

        // 公共属性
        if (AdapterUtil.isSdkCoreInit()) {
            // isSdkCoreInit guards the repeated !! calls on getSdkCore in this block.
            AdapterUtil.sharingData.deviceId = AdapterUtil.getSdkCore()!!.clientInfo.deviceId
            try  {
                val publicProperties = JSONObject()
                publicProperties.put("device_id", AdapterUtil.getSdkCore()!!.clientInfo.deviceId)
                publicProperties.put("game_code", AdapterUtil.getSdkCore()!!.clientInfo.gameCode)
                publicProperties.put("sCode", AdapterUtil.getSdkCore()!!.clientInfo.sCode)
                publicProperties.put("region_code", AdapterUtil.getSdkCore()!!.clientInfo.regionCode)
                publicProperties.put("package_name", AdapterUtil.getSdkCore()!!.clientInfo.packageName)
                publicProperties.put("sdk_version", AdapterUtil.getSdkCore()!!.clientInfo.sdkVersion)
                publicProperties.put("os", AdapterUtil.getSdkCore()!!.clientInfo.os)
                publicProperties.put("device_brand", AdapterUtil.getSdkCore()!!.clientInfo.deviceBrand)
                publicProperties.put("client_build_version", AdapterUtil.getSdkCore()!!.clientInfo.clientBuildVersion)
                publicProperties.put("game_lang", AdapterUtil.getSdkCore()!!.clientInfo.gameLanguage)
                TDAnalytics.setSuperProperties(publicProperties)
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
        }

        // 初始化 TDStrategy
        val settings = TDSettings()
        settings.appId = tdAppId
        settings.serverUrl = tdServerUrl
        // The strategy module gets the same app id and server URL as analytics.
        TDApp.init(application, settings)
        mdebug("TDStrategy 初始化结果: 成功")

        // 策略触发监听器
        TDStrategy.setTriggerListener { result ->
            mdebug("触发了 TDStrategy.setTriggerListener： " + result.content)
            // Without a current activity the triggered message is only logged, not shown.
            if (AdapterUtil.isInitCurrentActivity) {
                DialogUtil.showMessageDialog(result)
            }
        }
        TDAnalytics.enableThirdPartySharing(4)
    }

    /**
     * 设置公共属性
     */
    fun setSuperProperties(params: Map<String, Any?>) {
        try {
            val publicProperties = JSONObject()
            // A null value makes put remove that key, and a non-finite double throws
            // JSONException, which discards the whole map.
            params.forEach { (key, value) ->
                publicProperties.put(key, value)
            }
            TDAnalytics.setSuperProperties(publicProperties)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

}
