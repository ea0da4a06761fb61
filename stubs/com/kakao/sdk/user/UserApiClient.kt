// Stand-in for the Kakao SDK's user API (sign-in and profile). No KakaoTalk app or Kakao server runs here: a login
// call records its request and keeps its callback; the answer comes only from a test's finishLogin (a token, and the
// Kakao user that `me` then returns for it) or failLogin (e.g. ClientError(ClientErrorCause.Cancelled)) call.
package com.kakao.sdk.user

import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.Profile
import com.kakao.sdk.user.model.User

class UserApiClient {
    val requests = mutableListOf<String>()
    private var waiting: ((token: OAuthToken?, error: Throwable?) -> Unit)? = null
    private var user: User? = null

    /** KakaoTalk login needs the KakaoTalk app on the device. */
    fun isKakaoTalkLoginAvailable(context: Context): Boolean =
        context.packageManager.getLaunchIntentForPackage("com.kakao.talk") != null

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        requests.add("loginWithKakaoTalk")
        waiting = callback
    }

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        requests.add("loginWithKakaoAccount")
        waiting = callback
    }

    fun loginWithNewScopes(
        context: Context,
        scopes: List<String>,
        callback: (token: OAuthToken?, error: Throwable?) -> Unit
    ) {
        requests.add("loginWithNewScopes $scopes")
        waiting = callback
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        requests.add("me")
        callback(user, if (user == null) ClientError(ClientErrorCause.TokenNotFound, "not logged in") else null)
    }

    fun finishLogin(accessToken: String, id: Long, nickname: String) {
        user = User(id, Account(Profile(nickname), null))
        answer()?.invoke(OAuthToken(accessToken), null)
    }

    fun failLogin(error: Throwable) = answer()?.invoke(null, error)

    private fun answer() = waiting.also { waiting = null }

    companion object {
        val instance: UserApiClient by lazy { UserApiClient() }
    }
}
