/*
 * Signs the user in with Kakao and returns an AuthInfo to the caller under the "data" extra, using
 * the activity result code taken from the info's type. onCreate rejects a missing "kakaoAppKey"
 * setting, shows the loading overlay and calls login. login uses the KakaoTalk app when it is
 * available and otherwise Kakao account login. A KakaoTalk failure other than a user cancel falls
 * back to account login through the shared callback. Any token that is obtained goes to loginMe,
 * which fetches the user profile and builds the 200 result, while errors give 201 and
 * cancellations 202. setResult hides the overlay and finishes, so each path ends there.
 */
package com.ralledor.sdk.activity

import android.content.Intent
import android.os.Bundle
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.common.util.Utility
import com.kakao.sdk.user.UserApiClient
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.entity.AuthInfo
import com.ralledor.sdk.entity.PackageSettings

class LoginByKakao : BaseActivity() {
    private val TAG = "LoginByKakao"

    companion object {
        const val DEFAULT_CODE = 0
    }

    private fun login() {
        // A cancel inside KakaoTalk ends with 202 and returns early so that no account-login
        // fallback starts; any other KakaoTalk error falls through to account login.
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(this)) {
            // 카카오톡 설치되어있으면 카카오톡으로 로그인, 아니면 카카오계정으로 로그인
            UserApiClient.instance.loginWithKakaoTalk(this) { token, error ->
                if (error != null) {
                    mdebug("$TAG -> Login failed -> $error ")
                    // Handle user cancellation
                    if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                        mdebug("$TAG -> Login failed -> $error -> ${error.reason}")
                        setResult(
                            AuthInfo(
                                RevealedPlatform.KAKAO,
                                202,
                                "Login cancelled"
                            )
                        )
                        return@loginWithKakaoTalk
                    }

                    // If an error occurs, let user try to log in with Kakao account.
                    UserApiClient.instance.loginWithKakaoAccount(this, callback = callback)
                } else if (token != null) {
                    mdebug("$TAG -> Login succeeded.")
                    // A successful KakaoTalk login goes straight to the profile fetch, the same as
                    // the account-login callback does.
                    loginMe(token)
                }
            }
        } else {
            UserApiClient.instance.loginWithKakaoAccount(this, callback = callback)
        }
    }

    // 추가 동의 요청 기능 사용
    // 1. scopeList에 필요한 항목 추가
    // 2. loginWithNewScopes 함수를 호출하여 필요시 사용자 동의창 띄우기
    // 3. OAuthToken.scopes로 허용된 scope 확인하기
    private fun loginByScopes() {
        // Asks for extra consent for the profile nickname scope. Adding "openid" requests an
        // OpenID Connect ID token along with the access token.
        val scopeList = ArrayList<String>()
        scopeList.add("profile_nickname")
        if (scopeList.size > 0) {
            mdebug("$TAG Need to obtain consent from user.")
            scopeList.add("openid")
            UserApiClient.instance.loginWithNewScopes(
                this,
                scopeList
            ) { token, error ->
                if (error != null) {
                    mdebug("$TAG Failed to obtain additional consent. ", error)
                    // A user cancel gives 202, and any other error gives 201 with the SDK's
                    // message or a fallback text.
                    if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                        mdebug("$TAG -> Login failed -> $error -> ${error.reason}")

                        setResult(
                            AuthInfo(
                                RevealedPlatform.KAKAO,
                                202,
                                "Login cancelled"
                            )
                        )
                    } else {
                        setResult(
                            AuthInfo(
                                RevealedPlatform.KAKAO,
                                201,
                                error.message ?: "Failed to obtain additional consent"
                            )
                        )
                    }
                } else {
                    // When error is null the token is asserted to be non-null before its scopes
                    // and tokens are logged and it is passed on.
                    mdebug(
                        "$TAG allowed scopes: ${token!!.scopes} " +
                                "-> idToken:${token.idToken} -> accessToken:${token.accessToken}"
                    )
                    loginMe(token)

                }
            }
        }
    }

    /**
     * Fetches the current user with the token's session. For the name, the email is preferred,
     * then the nickname, then an empty string, so a user with no email and nickname "nick" gets
     * "nick". The access token, not the ID token, is returned.
     */
    private fun loginMe(token: OAuthToken) {
        UserApiClient.instance.me { user, error ->
            if (error != null) {
                mdebug("$TAG Failed to retrieve user information.", error)
                setResult(
                    AuthInfo(
                        RevealedPlatform.KAKAO,
                        201,
                        error.localizedMessage ?: "Failed to retrieve user information"
                    )
                )

            } else if (user != null) {
                val id = user.id.toString()
                val nickName = user.kakaoAccount?.profile?.nickname
                val email = user.kakaoAccount?.email
                mdebug("$TAG Succeeded in retrieving user information. $user")
                mdebug("$TAG Succeeded in retrieving user information. id=${id} nickname=${nickName} email=${email}")

                // The last three arguments carry the numeric user id as a string, the chosen name
                // and the access token.
                setResult(
                    AuthInfo(
                        RevealedPlatform.KAKAO,
                        200,
                        "Success",
                        id,
                        email ?: nickName ?: "",
                        token.accessToken
                    )
                )
            }
        }
    }

    /**
     * Shared by both calls to loginWithKakaoAccount. Any error gives 201 with its message or
     * "Unknown error", and a token goes on to loginMe.
     */
    val callback: (OAuthToken?, Throwable?) -> Unit = { token, error ->
        if (error != null) {
            mdebug("$TAG -> Login failed -> callback -> $error")
            setResult(
                AuthInfo(
                    RevealedPlatform.KAKAO,
                    201,
                    error.message ?: "Unknown error"
                )
            )

        } else if (token != null) {
            mdebug("$TAG -> Login succeeded. callback")
            loginMe(token)
        }
    }

    /**
     * Hides the overlay before finishing, even on the early onCreate exit where it was never
     * shown.
     */
    private fun setResult(thirdInfo: AuthInfo) {
        mdebug("LoginByKakao setResult: " + thirdInfo.type + " " + thirdInfo.message)

        setResult(thirdInfo.type, Intent().putExtra("data", thirdInfo))

        isShowLoadingOverlay(false)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an app key the activity ends with 201 before the overlay is shown or any login
        // starts.
        if (PackageSettings.get("kakaoAppKey").isEmpty()) {
            setResult(AuthInfo(RevealedPlatform.KAKAO, 201, "App Id not configured"))
            return
        }

        // The key hash is only logged here.
        var keyHash =  Utility.getKeyHash(this)

        mdebug("$TAG -> onCreate -> Kakao keyHash: $keyHash")


        isShowLoadingOverlay(true)
        login()
    }
}
