package com.ralledor.sdk.activity

import android.content.Intent
import android.os.Bundle
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.sdk.entity.AuthInfo
import com.vk.api.sdk.VK
import com.vk.dto.common.id.UserId
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.VKIDAuthCallback
import com.vk.id.auth.VKIDAuthParams

/**
 * Signs in with VK ID and returns an AuthInfo under "data" (and the caller's "uuid") with its type
 * as the result code: 200 success, 201 failure, 202 cancelled. On success the token is also handed
 * to the VK API SDK, with wall and photo access, so that sharing can post for the user.
 */
class LoginByVK : BaseActivity() {
    private var uuid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uuid = intent.getStringExtra("uuid") ?: ""
        VKID.instance.authorize(this, object : VKIDAuthCallback {
            override fun onAuth(accessToken: AccessToken) {
                VK.saveAccessToken(this@LoginByVK, UserId(accessToken.userID), accessToken.token, null)
                val user = accessToken.userData
                val name = "${user.firstName} ${user.lastName}".trim()
                setResult(
                    AuthInfo(
                        RevealedPlatform.VK, 200, "login vk is success",
                        accessToken.userID.toString(), name, accessToken.token
                    )
                )
            }

            override fun onFail(fail: VKIDAuthFail) {
                val code = if (fail is VKIDAuthFail.Canceled) 202 else 201
                setResult(AuthInfo(RevealedPlatform.VK, code, fail.description))
            }
        }, VKIDAuthParams { scopes = setOf("wall", "photos") })
    }

    private fun setResult(authInfo: AuthInfo) {
        val data = Intent().putExtra("data", authInfo)
        if (uuid.isNotEmpty()) {
            data.putExtra("uuid", uuid)
        }
        setResult(authInfo.type, data)
        finish()
    }
}
