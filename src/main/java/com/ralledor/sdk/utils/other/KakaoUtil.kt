/*
 * Initializes the Kakao SDK with the kakaoAppKey setting, and does nothing when the key is empty
 * or ClazzUtil reports the KakaoSdk class missing.
 */
package com.ralledor.sdk.utils.other

import android.app.Application

import com.kakao.sdk.common.KakaoSdk
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.ClazzUtil

object KakaoUtil {

    fun init(application: Application) {
        val kakaoAppKey = PackageSettings["kakaoAppKey"]
        if (kakaoAppKey.isEmpty()) {
            return
        }
        if (ClazzUtil.checkClazz("com.kakao.sdk.common.KakaoSdk")) {
            KakaoSdk.init(application, kakaoAppKey)
        }
    }
}
