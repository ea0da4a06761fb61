/*
 * Opens the LINE login screen on creation and turns its response into a single finished result.
 * onCreate launches the login with the profile scope, onActivityResult maps the response code to
 * an AuthInfo, and setResult attaches the caller's uuid and closes the activity.
 */
package com.ralledor.sdk.activity

import android.content.Intent
import android.os.Bundle
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.sdk.entity.AuthInfo
import com.ralledor.sdk.entity.PackageSettings

/**
 * Logs in with LINE and returns an AuthInfo under "data" (and the caller's "uuid") with its type
 * as the result code: 200 success, 201 failure, 202 cancelled.
 */
class LoginByLine : BaseActivity() {
    /**
     * Tags the launched login so that onActivityResult ignores results from other requests.
     */
    private val requestCodeLine = 9002
    private var uuid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any result is set, because setResult copies it back to the caller.
        uuid = intent.getStringExtra("uuid") ?: ""
        val channelId = PackageSettings["lineChannelId"]
        // With no channel id configured, the activity finishes at once with 201 and LINE is never
        // opened.
        if (channelId.isEmpty()) {
            setResult(AuthInfo(RevealedPlatform.LINE, 201, "Channel Id not configured"))
            return
        }
        val params = LineAuthenticationParams.Builder().scopes(listOf(Scope.PROFILE)).build()
        startActivityForResult(LineLoginApi.getLoginIntent(this, channelId, params), requestCodeLine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != requestCodeLine) return
        val result = LineLoginApi.getLoginResultFromIntent(data)
        when (result.responseCode) {
            // Missing profile or token fields become empty strings instead of failing the result.
            LineApiResponseCode.SUCCESS -> setResult(
                AuthInfo(
                    RevealedPlatform.LINE, 200, "login line is success",
                    result.lineProfile?.userId ?: "",
                    result.lineProfile?.displayName ?: "",
                    result.lineCredential?.accessToken?.tokenString ?: ""
                )
            )
            LineApiResponseCode.CANCEL -> setResult(AuthInfo(RevealedPlatform.LINE, 202, "User cancel"))
            else -> setResult(AuthInfo(RevealedPlatform.LINE, 201, "LINE login failed: ${result.responseCode}"))
        }
    }

    private fun setResult(authInfo: AuthInfo) {
        val data = Intent().putExtra("data", authInfo)
        if (uuid.isNotEmpty()) {
            data.putExtra("uuid", uuid)
        }
        // The result code equals the AuthInfo type, for example 202 on cancel.
        setResult(authInfo.type, data)
        finish()
    }
}
