/*
 * Runs an account-binding flow and reports its outcome through a promise. The companion `bind`
 * stores a new promise in `activityPromise` and starts the activity with a platform ordinal.
 * `onCreate` then either shows a chooser fragment or launches one platform's login activity
 * directly. That login activity's result carries an `AuthInfo` that `handle` passes to `connect`,
 * which calls the SDK core. The success, failure, cancellation and unsupported-platform paths
 * settle the promise only while it is still pending, and each of them finishes the activity.
 */
package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.ralledor.core.entities.AccessTokenVerifiedCredentials
import com.ralledor.core.entities.ConnectPlatform
import com.ralledor.core.entities.GamePlayer
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.merror
import com.ralledor.core.logging.mdebug
import com.ralledor.core.reasons.PlayerAlreadyExistReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import com.ralledor.sdk.entity.AuthInfo
import com.ralledor.sdk.fragment.BindEmailFragment
import com.ralledor.sdk.fragment.BindFragment
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ClazzUtil
import com.ralledor.sdk.utils.PlatformFilter
import com.ralledor.sdk.utils.ToastUtil

class FragmentBindActivity : FragmentBaseActivity() {
    /**
     * `ConnectPlatform` ordinal read from the intent. `ALL` means chooser mode, where a cancelled
     * login only shows a toast and the chooser stays open; any other value means single-platform
     * mode, where failures reject the promise and finish the activity.
     */
    var platform = ConnectPlatform.ALL.ordinal
    /**
     * Registered as a property initializer, so it is in place before the activity starts, as the
     * Activity Result API requires; every platform login activity launched below reports back
     * here.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // 200: authorized, 201: re-authorization needed, 202: cancelled
        when (result.resultCode) {
            200 -> {
                handle(result.data)
            }

            // In chooser mode the user can pick another platform, so only a toast is shown; in
            // single-platform mode nothing else is left to show, so the promise is rejected and
            // the activity closes.
            201, 202 -> {
                if (ConnectPlatform.ALL.ordinal == platform) {
                    val message = if (result.resultCode == 202) {
                        getString(R.string.cancel)
                    } else {
                        getString(R.string.try_reauthorize)
                    }
                    ToastUtil.showL(message)
                } else {
                    // The `PENDING` check keeps a promise that was already settled from being
                    // settled a second time.
                    activityPromise?.takeIf { it.state == PromiseState.PENDING }?.reject(Throwable(getString(R.string.cancel)))
                    finish()
                }
            }

            else -> {
            }
        }
    }

    /**
     * Needs an initialized SDK core; if it is missing, the promise is rejected at once and no
     * network call is made. Otherwise the loading overlay stays up until the core call settles.
     */
    private fun connect(platform: Platform, token: String, name: String) {
        if (!AdapterUtil.isSdkCoreInit) {
            ToastUtil.showL(getString(R.string.connect_failed))
            activityPromise?.takeIf { it.state == PromiseState.PENDING }?.reject(Throwable(getString(R.string.connect_failed)))
            finish()
            return
        }
        isShowLoadingOverlay(true)
        val pi = AdapterUtil.sdkCore!!.connect(platform, AccessTokenVerifiedCredentials(token, name))
        // Both branches resolve with the same `GamePlayer`; only chooser mode also shows the
        // success toast.
        pi.then { player: Player ->
            if (this@FragmentBindActivity.platform == ConnectPlatform.ALL.ordinal) {
                ToastUtil.showL(getString(R.string.connect_success))
                activityPromise?.takeIf { it.state == PromiseState.PENDING }?.resolve(GamePlayer(player.playerId, player.platform, player.getPlayerToken()))
            } else {
                activityPromise?.takeIf { it.state == PromiseState.PENDING }?.resolve(GamePlayer(player.playerId, player.platform, player.getPlayerToken()))
            }
            finish()
        }
        // A `PlayerAlreadyExistReason` gets its own toast and rejection message; every other
        // failure is reported as `connect_failed`.
        pi.otherwise {
            val isAccountExisted = it is PlayerAlreadyExistReason
            if (isAccountExisted) {
                ToastUtil.showL(getString(R.string.reason_account_existed))
            } else {
                ToastUtil.showL(getString(R.string.connect_failed))
            }
            activityPromise?.takeIf { it.state == PromiseState.PENDING }?.let { promise ->
                if (isAccountExisted) {
                    promise.reject(Throwable(getString(R.string.reason_account_existed)))
                } else {
                    promise.reject(Throwable(getString(R.string.connect_failed)))
                }
            }
            finish()
        }
        // Runs after either outcome, so the overlay is hidden whether the connect call succeeded
        // or failed.
        pi.eventually { isShowLoadingOverlay(false) }
    }

    /**
     * Reads the `AuthInfo` parcel under the "data" key, using the typed overload on API 33 and
     * later. A missing intent or extra returns silently, which leaves the promise pending and the
     * activity open.
     */
    private fun handle(data: Intent?) {
        if (data == null) return
        val authInfo =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelableExtra("data", AuthInfo::class.java)
            } else {
                @Suppress("DEPRECATION") data.getParcelableExtra<AuthInfo>("data")
            } ?: return
        mdebug("Login success by ${authInfo.name} (${authInfo.id})")
        // Converts the login result's `RevealedPlatform` into the `Platform` that the core
        // `connect` call expects.
        connect(Platform.getEnumFromRevealedPlatform(authInfo.platform), authInfo.token, authInfo.name)
    }

    /**
     * Added on the back stack inside `fragment_content`, so a back press pops the chooser.
     */
    private fun toBind() {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_content, BindFragment())
            .addToBackStack(null)
            .commit()
    }

    private fun toBindEmail() {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_content, BindEmailFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_activity)
        platform = intent.getIntExtra(PLATFORM_TYPE, ConnectPlatform.ALL.ordinal)

        // On recreation the fragment manager restores the fragments, so routing is skipped to
        // avoid a second chooser or another login launch. An ordinal that matches no branch shows
        // nothing.
        if (savedInstanceState == null) when {
            platform == ConnectPlatform.ALL.ordinal -> toBind()
            platform == ConnectPlatform.FACEBOOK.ordinal -> toConnectPage(RevealedPlatform.FACEBOOK)
            platform == ConnectPlatform.GOOGLE.ordinal -> toConnectPage(RevealedPlatform.GOOGLE)
            platform == ConnectPlatform.LINE.ordinal -> toConnectPage(RevealedPlatform.LINE)
            platform == ConnectPlatform.KAKAO.ordinal -> toConnectPage(RevealedPlatform.KAKAO)
            platform == ConnectPlatform.VK.ordinal -> toConnectPage(RevealedPlatform.VK)
            platform == ConnectPlatform.EMAIL.ordinal -> toConnectPage(RevealedPlatform.EMAIL)
        }
    }

    /**
     * A platform rejected by `PlatformFilter` rejects the promise and finishes the activity even
     * in chooser mode. Each provider branch launches its login activity only when `ClazzUtil`
     * finds the needed classes; otherwise single-platform mode rejects through
     * `unableBindPlatform`, and chooser mode does nothing.
     */
    fun toConnectPage(platform: RevealedPlatform) {
        if (!PlatformFilter.filter(platform)) {
            activityPromise?.takeIf { it.state == PromiseState.PENDING }?.reject(Throwable("Don't support ${platform.name}"))
            finish()
            return
        }
        mdebug("turnToConnectPage!!!!!!!!")
        when (platform) {
            RevealedPlatform.FACEBOOK -> {
                if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByFacebook")) {
                    launcher.launch(
                        Intent(
                            this,
                            LoginByFacebook::class.java
                        )
                    )
                } else if (this.platform != ConnectPlatform.ALL.ordinal) {
                    unableBindPlatform("Don't support ${platform.name}")
                }
            }

            RevealedPlatform.GOOGLE -> {
                if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByGoogle")) {
                    launcher.launch(
                        Intent(
                            this,
                            LoginByGoogle::class.java
                        )
                    )
                } else if (this.platform != ConnectPlatform.ALL.ordinal) {
                    unableBindPlatform("Don't support ${platform.name}")
                }
            }

            RevealedPlatform.LINE -> {
                // This branch needs two classes: the SDK's own login activity and the provider
                // library's class.
                if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByLine") && ClazzUtil.checkClazz("com.linecorp.linesdk.auth.LineLoginApi")) {
                    launcher.launch(
                        Intent(
                            this,
                            LoginByLine::class.java
                        )
                    )
                } else if (this.platform != ConnectPlatform.ALL.ordinal) {
                    unableBindPlatform("Don't support ${platform.name}")
                }
            }

            RevealedPlatform.VK -> {
                if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByVK") && ClazzUtil.checkClazz("com.vk.id.auth.VKIDAuthCallback")) {
                    launcher.launch(
                        Intent(
                            this,
                            LoginByVK::class.java
                        )
                    )
                } else if (this.platform != ConnectPlatform.ALL.ordinal) {
                    unableBindPlatform("Don't support ${platform.name}")
                }
            }

            RevealedPlatform.KAKAO -> {
                if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByKakao") && ClazzUtil.checkClazz("com.kakao.sdk.user.UserApiClient")) {
                    launcher.launch(
                        Intent(
                            this,
                            LoginByKakao::class.java
                        )
                    )
                } else if (this.platform != ConnectPlatform.ALL.ordinal) {
                    unableBindPlatform("Don't support ${platform.name}")
                }
            }

            // Email binding runs as a fragment inside this activity instead of going through
            // `launcher`, so its result never reaches the result callback above.
            RevealedPlatform.EMAIL -> {
                toBindEmail()
            }

            else -> {
                // Only logs, so the promise stays pending and the activity stays open.
                merror("Don't support ${platform.name}")
            }
        }
    }

    fun unableBindPlatform(message: String) {
        activityPromise?.takeIf { it.state == PromiseState.PENDING }?.reject(Throwable(message))
        finish()
    }

    fun toBindPhone() {
    }

    companion object {
        const val PLATFORM_TYPE = "platformType"
        /**
         * A single static slot shared with every instance; each `bind` call replaces it, so an
         * earlier caller's promise is no longer reachable from here.
         */
        var activityPromise: Promise<GamePlayer>? = null
        /**
         * Example: `bind(act, ConnectPlatform.GOOGLE)` puts `GOOGLE.ordinal` under "platformType",
         * and `onCreate` then calls `toConnectPage(RevealedPlatform.GOOGLE)`.
         */
        fun bind(activity: Activity, platform: ConnectPlatform): PromiseInterface<GamePlayer> {
            activityPromise = Promise()
            activity.startActivity(
                Intent(activity, FragmentBindActivity::class.java)
                    .putExtra(PLATFORM_TYPE, platform.ordinal)
            )
            return activityPromise!!
        }
    }
}
