/*
 * Runs a Google sign-in and returns the outcome to the calling activity as an AuthInfo result.
 * onCreate checks that Firebase/Google services are available, reads the web client id from a
 * string resource, and builds sign-in options that request an email and an ID token. A cached,
 * unexpired account is signed out before signIn launches the picker. The picker's reply comes back
 * through onActivityResult, then handleSignInResult and handlerAccount, and every path ends in
 * setResult, which finishes the activity. logStr collects a trace of these steps and writes it to
 * the debug log once, in setResult.
 */
package com.ralledor.sdk.activity

import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.entity.AuthInfo
import com.ralledor.sdk.utils.other.FirebaseSdkUtil

class LoginByGoogle : BaseActivity() {
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Must match the check in onActivityResult, so only the sign-in screen's reply is handled.
     */
    private val signInRequestCode = 9001

    private var activity: LoginByGoogle? = null

    /**
     * Must be created before any setResult call, because setResult appends to it.
     */
    private lateinit var logStr: StringBuffer

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        logStr.append("\nhandleSignInResult")
        // Cancellation is checked first and reported as 202; any other unsuccessful task is
        // reported as 201.
        if (completedTask.isCanceled) {
            val authInfo = AuthInfo(RevealedPlatform.GOOGLE, 202, "User cancel")
            setResult(authInfo)
            return
        }
        if (!completedTask.isSuccessful) {
            val authInfo = AuthInfo(RevealedPlatform.GOOGLE,
                201, "Google sign in is failed")
            setResult(authInfo)
        } else {
            try {
                // getResult rethrows an ApiException held by the task; it is caught below and
                // reported as the same 201 failure.
                val result = completedTask.getResult(ApiException::class.java)
                handlerAccount(result)
                return
            } catch (e: ApiException) {
                e.printStackTrace()
                val authInfo = AuthInfo(RevealedPlatform.GOOGLE,
                    201, "Google sign in is failed")
                setResult(authInfo)
            }
        }
    }

    /** 执行登录成功逻辑, result有值为登录成功,反之登录失败 */
    private fun handlerAccount(result: GoogleSignInAccount?) {
        if (result == null) {
            logStr.append("\n").append("${RevealedPlatform.GOOGLE} -> fail -> Google sign in is failed")
            val authInfo = AuthInfo(RevealedPlatform.GOOGLE, 201, "Google sign in is failed")
            setResult(authInfo)
            return
        }

        //Google 登录成功, 获取用户 id
        logStr.append("\n").append("${RevealedPlatform.GOOGLE} -> success -> id=${result.id}")

        val authInfo = AuthInfo(RevealedPlatform.GOOGLE,200, "login Google is success")
        authInfo.id = result.id
        // The name prefers the email, then the display name, then an empty string.
        authInfo.name = result.email ?: result.displayName ?: ""
        // The ID token is present because onCreate asked for it with requestIdToken.
        authInfo.token = result.idToken!!
        setResult(authInfo)
    }

    /**
     * The result code is authInfo.type; the uuid is added only when non-empty, and finish()
     * returns control to the caller.
     */
    private fun setResult(authInfo: AuthInfo) {
        logStr.append("\n").append("setResult -> ${authInfo.message}")
        mdebug("谷歌1登录日志：\n $logStr")
        val resultCode = authInfo.type
        val data = Intent()
        data.putExtra("data", authInfo)
        if (uuid.isNotEmpty()) {
            data.putExtra("uuid", uuid)
        }
        setResult(resultCode, data)
        finish()
    }

    private fun signIn() {
        // The loading overlay is shown before the external sign-in screen opens.
        isShowLoadingOverlay(true)
        val signInIntent: Intent = googleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, signInRequestCode)
    }

    private fun signOut() {
        // The sign-in starts only after sign-out completes, and runOnUiThread makes sure signIn
        // runs on the UI thread.
        googleSignInClient.signOut().addOnCompleteListener {
            runOnUiThread { signIn() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mdebug("Google Login -> onActivityResult ->")
        if (requestCode == signInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private var uuid = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        // Created before the availability check, because the early failure path calls setResult,
        // which appends to logStr.
        logStr = StringBuffer()
        // This return happens before the uuid extra is read, so this failure result carries no
        // uuid.
        if (!FirebaseSdkUtil.isFirebaseSdkAvailable) {
            //谷歌不可用,直接返回失败
            val authInfo = AuthInfo(RevealedPlatform.GOOGLE, 201, "The device does not have Google services")
            setResult(authInfo)
            return
        }

        uuid = intent.getStringExtra("uuid") ?: ""
        logStr.append("LoginByGoogle -> onCreate -> isGooglePlayAvail = true")
        logStr.append(" -> this.applicationInfo.packageName -> ${applicationInfo.packageName}")

            // The resource is looked up by name at runtime; getIdentifier returns 0 when it is
            // absent, and sign in is then reported as failed.
            @Suppress("DiscouragedApi")
            val resourceId: Int = resources.getIdentifier("default_web_client_id",
                "string", applicationInfo.packageName)
            val webClientId: String = if (resourceId != 0) {
                getString(resourceId)
            } else {
                setResult(AuthInfo(RevealedPlatform.GOOGLE, 201, "Google sign in is failed"))
                return
            }

            logStr.append("\n").append("webClientId -> $webClientId")

            // The ID token requested here with the web client id is the one handlerAccount puts
            // into authInfo.token.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build()


            googleSignInClient = GoogleSignIn.getClient(this, gso)

            val account = GoogleSignIn.getLastSignedInAccount(this)
            // If an account is cached and unexpired, it is signed out before signing in again;
            // otherwise signIn is called directly.
            if (account != null && !account.isExpired) {
                logStr.append("\nonStart account!=null")
                //已有未过期账号,先退出再重新登录
                signOut()
            } else {
                logStr.append("\nonStart account==null")
                signIn()
            }
        }

        companion object {
            const val defaultCode: Int = 0
        }
    }
