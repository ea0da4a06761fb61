/*
 * Starts each third-party SDK at application start in a fixed order; ThinkingData comes before
 * Adjust because Adjust reads its distinct id during setup.
 */
package com.ralledor.sdk.utils.other

import android.app.Application

object PartnerManager {

    fun init(application: Application, isDebug: Boolean) {
        // ThinkingData
        TDUtil.init(application)
        // AdjustUtil
        AdjustUtil.init(application, isDebug)
        // Sobot
        SobotUtil.init(application, isDebug = isDebug)

        // FlexionSdk
        FlexionSdkUtils.init(application)
        // KakaoSdk
        KakaoUtil.init(application)
    }

}
