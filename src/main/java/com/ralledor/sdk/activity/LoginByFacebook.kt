/*
 * Runs a Facebook login and hands the outcome back to the calling activity as an AuthInfo result.
 * onCreate clears any earlier session, registers a callback, and starts the login; the SDK's reply
 * arrives through onActivityResult, which routes it to that callback. On success, a Graph "me"
 * request fetches the profile before the result is built. Cancel and error are reported straight
 * away. Every branch ends in setResult, which attaches the optional caller uuid and finishes the
 * activity.
 */
package com.ralledor.sdk.activity

import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.ralledor.core.BaseGameKit
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.entity.AuthInfo
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.other.AdjustUtil

class LoginByFacebook : BaseActivity() {
    private lateinit var callbackManager: CallbackManager

    /**
     * Holds the caller's "uuid" extra, or empty when none was passed; it is echoed back only when
     * non-empty.
     */
    private var uuid = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passing the result to callbackManager is what triggers onSuccess, onCancel or onError on
        // the callback registered in onCreate; without it the login outcome would never be
        // delivered.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uuid = intent.getStringExtra("uuid") ?: ""

        callbackManager = CallbackManager.Factory.create()
        val loginManager: LoginManager = LoginManager.getInstance()
        // Logging out first lets the login below start without a previously cached session.
        loginManager.logOut()
        val readPermissions: MutableList<String> = mutableListOf("public_profile")
        val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val currentAccessToken = AccessToken.getCurrentAccessToken()
                // Captures the activity's setResult so the Graph callback below can finish the
                // activity once the profile arrives.
                val setResult = { authInfo: AuthInfo ->
                    this@LoginByFacebook.setResult(authInfo)
                }
                val request = GraphRequest.newMeRequest(currentAccessToken, GraphRequest.GraphJSONObjectCallback { obj, response ->
                    val authInfo = AuthInfo(
                        RevealedPlatform.FACEBOOK, 200,
                        "login fb is success"
                    )
                    // A missing response object or id still yields code 200 with the login token,
                    // but with an empty id and name.
                    if (obj != null && obj.has("id")) {
                        val id = obj.optString("id")
                        authInfo.id = id
                        authInfo.name = obj.optString("name")
                        authInfo.token = result.accessToken.token

                        // The id is saved only when non-empty; if the SDK core or its engine is
                        // null, the storage write is skipped but the Adjust parameter is still
                        // added.
                        if (id.isNotEmpty()) {
                            val sdk: BaseGameKit? = AdapterUtil.getSdkCore()
                            val eng = sdk?.engine
                            eng?.persistentStorage?.apply {
                                //记录fb登录id
                                set("fb_login_id", id)
                            }

                            AdjustUtil.addGlobalCallbackParameter("fb_login_id", id)
                        }
                    } else {
                        authInfo.id = ""
                        authInfo.name = ""
                        authInfo.token = result.accessToken.token
                    }

                    setResult(authInfo)
                })

                val parameters = Bundle()
                parameters.putString("fields", "id,name,birthday,email,first_name,middle_name,last_name")
                request.setParameters(parameters);
                // The request runs asynchronously, so the activity stays open until its callback
                // calls setResult.
                request.executeAsync();
            }

            override fun onCancel() {
                mdebug("FacebookCallback onCancel")
                val authInfo = AuthInfo(RevealedPlatform.FACEBOOK, 202, "User cancel")
                setResult(authInfo)
            }

            override fun onError(error: FacebookException) {
                mdebug("FacebookCallback ${error.message}")
                val authInfo = AuthInfo(RevealedPlatform.FACEBOOK, 201, "${error.localizedMessage ?: ""}")
                setResult(authInfo)
            }
        }
        loginManager.registerCallback(callbackManager, facebookCallback)
        loginManager.logIn(this@LoginByFacebook, readPermissions)
    }

    /**
     * The result code is authInfo.type, and the AuthInfo travels under the "data" extra; finish()
     * closes the activity so each login attempt returns exactly once.
     */
    fun setResult(authInfo: AuthInfo) {
        val resultCode = authInfo.type
        val data = Intent()
        data.putExtra("data", authInfo)
        if (uuid.isNotEmpty()) {
            data.putExtra("uuid", uuid)
        }
        setResult(resultCode, data)
        finish()
    }

    companion object {
        const val defaultCode: Int = 0
    }
}
