// Stand-in for the Kakao SDK entry point: keeps the app key it was started with.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    var appKey: String? = null

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
