// Stand-in for the Kakao SDK's user API (sign-in and profile): records each request; there is no Kakao
// service here, so each one answers with a NotSupported client error.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.model.User

class UserApiClient {
    val requests = mutableListOf<String>()

    /** KakaoTalk login needs the KakaoTalk app on the device. */
    fun isKakaoTalkLoginAvailable(context: Context): Boolean =
        context.packageManager.getLaunchIntentForPackage("com.kakao.talk") != null

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        requests.add("loginWithKakaoTalk")
        callback(null, notSupported())
    }

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        requests.add("loginWithKakaoAccount")
        callback(null, notSupported())
    }

    fun loginWithNewScopes(
        context: Context,
        scopes: List<String>,
        callback: (token: OAuthToken?, error: Throwable?) -> Unit
    ) {
        requests.add("loginWithNewScopes $scopes")
        callback(null, notSupported())
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        requests.add("me")
        callback(null, notSupported())
    }

    private fun notSupported() = ClientError(ClientErrorCause.NotSupported, "no Kakao service here")

    companion object {
        val instance: UserApiClient by lazy { UserApiClient() }
    }
}
