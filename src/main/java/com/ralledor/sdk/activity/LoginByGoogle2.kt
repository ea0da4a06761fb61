/*
 * Signs the user in with Google and returns the outcome to the calling activity as an AuthInfo
 * stored under the "data" extra. onCreate reads the web client id from resources and runs a
 * Credential Manager request on an IO coroutine that is a child of job. If that request throws, a
 * second request without the authorized-account filter is tried, and if that fails too the error
 * is mapped to a cancel (202) or failure (201) result on the UI thread. A separate
 * GoogleSignInClient path goes from signIn through onActivityResult and handleSignInResult to
 * handlerAccount and builds the same kinds of result. The private setResult always finishes the
 * activity, so it must be the last step of any path.
 */
package com.ralledor.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.entity.AuthInfo
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginByGoogle2 : BaseActivity() {

    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Tags the sign-in intent so that onActivityResult can tell its reply apart from other
     * results.
     */
    private val signInRequestCode = 9001
    private var credentialManager: CredentialManager? = null
    /**
     * Parent of every coroutine launched in onCreate, including the nested retry, so cancelling it
     * in onDestroy stops any credential request still pending.
     */
    private val job = Job()

    /**
     * Set to this in onCreate so the coroutine body can pass the activity as the context for
     * getCredential.
     */
    lateinit var activity: LoginByGoogle2
    /**
     * Chooses a branch by the credential's runtime type. Only a CustomCredential whose type is the
     * Google ID token type is parsed, and a malformed token is logged rather than rethrown.
     */
    internal fun handleSignIn(result: GetCredentialResponse) {
        // Handle the successfully returned credential.
        val credential = result.credential

        when (credential) {

            // Passkey credential
            is PublicKeyCredential -> {
                val responseJson = credential.authenticationResponseJson
            }

            // Password credential
            is PasswordCredential -> {
                val email = credential.id
                val password = credential.password
            }

            // GoogleIdToken credential
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)

                    } catch (e: GoogleIdTokenParsingException) {
                        Log.e("Google-Login", "Received an invalid google id token response", e)
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    Log.e("Google-Login", "Unexpected type of credential")
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Log.e("Google-Login", "Unexpected type of credential")
            }
        }
    }

    /**
     * Checks cancellation before success because a cancelled task also reports itself as not
     * successful. getResult can still throw ApiException on a completed task, and that case is
     * also mapped to 201.
     */
    private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        mdebug("handleSignInResult")
        if (task.isCanceled) {
            setResult((AuthInfo(RevealedPlatform.GOOGLE, 202, "User cancel")))
            return
        }
        if (!task.isSuccessful) {
            setResult((AuthInfo(RevealedPlatform.GOOGLE, 201, "Google sign in is failed")))
            return
        }
        try {
            val account = task.getResult(ApiException::class.java)
            handlerAccount(account)
        } catch (e: ApiException) {
            // Google sign in is failed
            e.printStackTrace()
            setResult((AuthInfo(RevealedPlatform.GOOGLE, 201, "Google sign in is failed")))
        }
    }

    /**
     * A null account gives 201. Otherwise the result is 200 with the account id, the email or an
     * empty string, and the ID token, which must be present because of the non-null assertion.
     */
    private fun handlerAccount(account: GoogleSignInAccount?) {
        if (account == null) {
            setResult((AuthInfo(RevealedPlatform.GOOGLE, 201, "Google sign in is failed")))
            return

        }

        val info = AuthInfo(RevealedPlatform.GOOGLE, 200, "login fb is success")
        //set id
        info.id = account.id
        //set account
        info.name = account.email ?: ""
        //set tokens
        info.token = account.idToken!!
        setResult(info)
    }

    /**
     * The AuthInfo's type becomes the activity result code and the object travels in the "data"
     * extra, so AuthInfo must be storable in an Intent.
     */
    private fun setResult(authInfo: AuthInfo) {
        setResult(authInfo.type, Intent().putExtra("data", authInfo))
        finish()
    }

    // Function to initiate Google Sign-In
    private fun signIn() {
        isShowLoadingOverlay(true)
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, signInRequestCode)
    }

    // Function to sign out
    private fun signOut() {
        // Sign-in is started from the sign-out completion listener so that it runs only after
        // sign-out has finished.
        googleSignInClient.signOut().addOnCompleteListener {
            runOnUiThread {
                // Handle the sign-out completion
                signIn()
            }
        }
    }

    // Method to handle the result of Google Sign-In
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Replies with any other request code are ignored here once super has seen them.
        if (requestCode == signInRequestCode) {
            val task: Task<GoogleSignInAccount> =
                GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task) // Handle sign-in result
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // Cancelling first keeps pending coroutines from calling setResult or finish on a
        // destroyed activity.
        job.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        // This local manager is the one the coroutines use; the credentialManager field is not set
        // here.
        val manager = CredentialManager.create(this)
        // The client id is looked up by name in this package's resources; getIdentifier returns 0
        // when it is absent, and the sign-in then ends as a failure.
        val webClientIdRes =
            resources.getIdentifier("default_web_client_id", "string", applicationInfo.packageName)
        if (webClientIdRes == 0) {
            setResult((AuthInfo(RevealedPlatform.GOOGLE, 201, "Google sign in is failed")))
            return
        }
        val webClientId = getString(webClientIdRes)
        mdebug("webClientId -> $webClientId")
        // The first attempt only offers accounts already authorized for this app, may pick one
        // without asking, and sends a fresh random nonce each time the activity is created.
        val googleIdOption: GetGoogleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(webClientId)
            .setAutoSelectEnabled(true)
            .setNonce(UUID.randomUUID().toString())
            .build()

        // Now create a GetCredentialRequest using the Google ID option
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()


        // getCredential suspends until the user chooses or the request fails, so it runs on the IO
        // dispatcher with job as its parent.
        CoroutineScope(Dispatchers.IO + job).launch {
            try {
                val result = manager.getCredential(
                    activity, request
                )
                handleSignIn(result)
            } catch (e: GetCredentialException) {
                // Every GetCredentialException, cancellation included, leads to the second attempt
                // below.
                mdebug("google login fail -> " + e.message)
                //try second time
                val googleIdOption2: GetGoogleIdOption = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .build()

                // Now create a GetCredentialRequest using the Google ID option
                val request2: GetCredentialRequest = GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption2)
                    .build()
                // The retry drops the authorized-account filter, so any Google account on the
                // device can be offered, and it sets no nonce and no auto-select.
                CoroutineScope(Dispatchers.IO + job).launch {
                    try {
                        val result = manager.getCredential(
                            activity, request2
                        )
                        handleSignIn(result)
                    } catch (e: GetCredentialException) {
                        e.printStackTrace()
                        // setResult finishes the activity, so it is switched to the UI thread from
                        // the IO coroutine.
                        runOnUiThread {
                            if (e is GetCredentialCancellationException) {
                                setResult((AuthInfo(RevealedPlatform.GOOGLE, 202, "User cancel")))
                            } else {
                                setResult((AuthInfo(RevealedPlatform.GOOGLE, 201, "Google sign in is failed")))
                            }
                        }
                    }
                }
            }
        }
    }

}
