/*
 * Sets up the Sobot customer-service SDK only when sobotAppKey is set: it applies the configured
 * host, initializes Fresco and Sobot, then sets the debug flag.
 */
package com.ralledor.sdk.utils.other

import android.app.Application

import com.facebook.drawee.backends.pipeline.Fresco
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.entity.PackageSettings
import com.sobot.chat.ZCSobotApi
import com.sobot.chat.api.apiUtils.SobotBaseUrl

object SobotUtil {

    /**
     * 初始化 Sobot SDK.
     */
    fun init(application: Application, isNowShow: Boolean = false, isDebug: Boolean = false) {
        val appKey = PackageSettings["sobotAppKey"]
        if (appKey.isEmpty()) {
            return
        }
        SobotBaseUrl.setApi_Host(PackageSettings["sobotHost"])
        ZCSobotApi.setSwitchMarkStatus(8, true)
        Fresco.initialize(application)
        ZCSobotApi.initSobotSDK(application, appKey, "")

        // 设置 SobotSDK 调试模式
        ZCSobotApi.setShowDebug(isDebug)

        // With isNowShow the customer service screen opens right after setup; PartnerManager
        // leaves it false.
        if (isNowShow) {
            NovaKit.showCustomerService()
        }
    }

}
