/*
 * Hosts the SDK's login screens in one activity and turns the user's choice into a logged-in
 * player. A caller starts it through a companion function, which creates a fresh shared promise
 * and passes the screen type in the intent; onCreate then shows the select, history or quick-login
 * fragment. Fragments call back into the public handlers, which either log in directly through the
 * SDK core or launch a per-platform activity whose result comes back through a registered
 * launcher. Success resolves the shared promise and finishes the activity, while failures go
 * through loginFail, which reads the platform ordinal that each attempt writes into this
 * activity's own intent.
 */
package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ralledor.core.entities.AccessTokenVerifiedCredentials
import com.ralledor.core.entities.DeviceVerifiedCredentials
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.PlatformCredentials
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.core.reasons.CredentialMismatchReason
import com.ralledor.core.reasons.UserNotExistReason
import com.ralledor.core.reasons.UuidNonidenticalReason
import com.ralledor.core.reasons.VerificationCodeInvalidReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.R
import com.ralledor.sdk.entity.AuthInfo
import com.ralledor.sdk.fragment.HistoryFragment
import com.ralledor.sdk.fragment.HistoryPlatformListFragment
import com.ralledor.sdk.fragment.LoginEmailFragment
import com.ralledor.sdk.fragment.LoginQuickFragment
import com.ralledor.sdk.fragment.LoginSelectFragment
import com.ralledor.sdk.utils.ActivityUtil
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ClazzUtil
import com.ralledor.sdk.utils.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


/**
 * All login screens share the container R.id.fragment_content; each navigation helper below swaps
 * fragments there and pushes the change on the back stack.
 */
class FragmentLoginActivity : FragmentBaseActivity() {
    companion object {
        /**
         * Shared across instances: each show or quick-login call replaces it with a new promise,
         * so an earlier promise that was still pending is dropped unsettled, and success handlers
         * resolve whichever one is current.
         */
        var activityPromise : Promise<Player>? = null
        /**
         * Holds the isBack of the latest showLogin or showLoginHistory call; loginFail reads the
         * IS_BACK intent extra rather than this field.
         */
        var isBack = true

        const val SHOW_HISTORY = "showHistory"
        const val SHOW_TYPE = "showType"
        const val PLATFORM_TYPE = "platformType"
        const val IS_BACK = "isBack"
        const val SHOW_TYPE_LOGIN = "login"
        const val SHOW_TYPE_LOGIN_QUICK = "quickLogin"

        /**
         * Opens login-select mode; isBack travels as an extra and decides whether loginFail backs
         * out after a platform login fails.
         */
        fun showLogin(activity : Activity, platform : RevealedPlatform?, isBack : Boolean = true):PromiseInterface<Player>{
            mdebug("FragmentLoginActivity startSelf $platform")

            activityPromise = Promise()
            this.isBack = isBack
            // The platform ordinal is read back in loginFail; each login attempt puts its own.
            activity.startActivity(
                Intent(activity, FragmentLoginActivity::class.java)
                    .putExtra(SHOW_TYPE, SHOW_TYPE_LOGIN)
                    .putExtra(PLATFORM_TYPE, platform?.ordinal)
                    .putExtra(IS_BACK, isBack)
            )

            return activityPromise!!
        }

        fun showLoginHistory(isBack : Boolean = true):PromiseInterface<Player>{
            mdebug("FragmentLoginActivity startSelf -> showLoginHistory")

            activityPromise = Promise()
            this.isBack = isBack

            // Starts from whatever activity is current, posting to its UI thread so this can be
            // called from any thread; the promise is returned before the activity actually starts.
            val current = AdapterUtil.getCurrentActivity()
                current.runOnUiThread {
                    current.startActivity(
                        Intent(AdapterUtil.getCurrentActivity(), FragmentLoginActivity::class.java)
                            .putExtra(SHOW_TYPE, SHOW_HISTORY)
                            .putExtra(IS_BACK, isBack)
                    )
                }
            return activityPromise!!
        }
        /**
         * Sends no IS_BACK extra, so loginFail falls back to true, and leaves the companion isBack
         * unchanged.
         */
        fun quickLogin(activity : Activity):PromiseInterface<Player>{

            activityPromise = Promise()
            activity.startActivity(
                Intent(activity, FragmentLoginActivity::class.java)
                    .putExtra(SHOW_TYPE, SHOW_TYPE_LOGIN_QUICK)
            )
            return activityPromise!!
        }
    }

    private fun toLoginSelect()
    {
        mdebug("toLoginSelect")
        val fragment: Fragment = LoginSelectFragment()
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_content, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
    }
    private fun toQuickLogin() {
        val fragment = LoginQuickFragment()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Adds rather than replaces, so any fragment already in the container stays underneath; on
        // first creation the container is empty.
        transaction.add(R.id.fragment_content, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
    private fun toHistory() {
        mdebug("FragmentLoginActivity -> toHistory")
        val fragment = HistoryFragment()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_content, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
    }
    private fun toLoginEmail(email: String, uuid: String) {
        mdebug("toLoginEmail")
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The fragment is created from its class and gets uuid and email as arguments;
        // buttonOnClick passes both empty for a fresh email login, while history passes the saved
        // uuid and the nickname.
        transaction.replace(R.id.fragment_content, LoginEmailFragment::class.java,
            Bundle().also {
                it.putString("uuid", uuid)
                it.putString("email", email)
            })
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Launchers are registered as field initializers, which run during construction, before the
     * activity starts, as the result API requires; each one tags its result with its platform.
     */
    private val facebookLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        handleActivityResult(it, Platform.FACEBOOK)
    }
    private val googleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        handleActivityResult(it, Platform.GOOGLE)
    }
    private val vkLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        handleActivityResult(it, Platform.VK)
    }
    private val lineLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        handleActivityResult(it, Platform.LINE)
    }
    private val kakaoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        handleActivityResult(it, Platform.KAKAO)
    }

    /**
     * On any result, resolves the shared promise with the core's current player if there is one,
     * then finishes.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        val current = AdapterUtil.getSdkCore()?.currentPlayer

        if (current != null)
            activityPromise?.resolve(current)

        finish()
    }

    private fun handleActivityResult(it : ActivityResult, platform: Platform)
    {
        // Records the platform before looking at the result so loginFail can decide whether to
        // back out; a platform with no matching revealed value records UNKNOWN's ordinal, which
        // loginFail ignores.
        intent.putExtra(PLATFORM_TYPE, RevealedPlatform.getEnumByValue(platform.platform, RevealedPlatform.UNKNOWN).ordinal)
        when(it.resultCode)
        {
            // Code 200 is success, but token login follows only when both the data and an AuthInfo
            // are present; if either is missing nothing further happens and loginFail is not
            // called.
            200 -> {
                if (it.data != null)
                {
                    // A missing uuid becomes an empty string, the same value a fresh button login
                    // uses.
                    val uuid = it.data!!.getStringExtra("uuid")?: ""

                    // On API 33 and above the typed getter is used; older releases only have the
                    // untyped one, hence the suppression.
                    @Suppress("DEPRECATION") val authInfo: AuthInfo? =
                        if (Build.VERSION.SDK_INT >= 33)
                            it.data!!.getParcelableExtra("data", AuthInfo::class.java)
                        else
                            it.data!!.getParcelableExtra("data")
                    if (authInfo != null)
                    {
                        loginByToken(authInfo.token, platform, authInfo.name, uuid)
                    }
                }
            }
            // 201, 202 and every other code all end in loginFail.
            201 -> {
                loginFail()
            }
            202 -> {
                loginFail()
            }
            else -> {

                loginFail()
            }
        }
    }

    private fun jumpToFacebookLogin(uuid: String) {
        // Launches only when checkClazz accepts the platform activity's name; otherwise nothing
        // happens and the shared promise stays pending.
        if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByFacebook"))
        {
            facebookLauncher.launch(Intent(this@FragmentLoginActivity, LoginByFacebook::class.java).also { newIntent ->
                newIntent.putExtra("uuid", uuid)
            })
        }
    }

    private fun jumpToGoogleLogin(uuid: String) {
        if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByGoogle"))
        {
            googleLauncher.launch(Intent(this@FragmentLoginActivity, LoginByGoogle::class.java).also { newIntent ->
                newIntent.putExtra("uuid", uuid)
            })
        }
    }

    private fun jumpToKakao(uuid: String) {
        // Kakao, Line and VK also need their third-party SDK class to pass checkClazz, on top of
        // the platform activity.
        if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByKakao")
            && ClazzUtil.checkClazz("com.kakao.sdk.user.UserApiClient"))
        {
            kakaoLauncher.launch(Intent(this, LoginByKakao::class.java).also { newIntent ->
                newIntent.putExtra("uuid", uuid)
            })
        }
    }

    private fun jumpToLine(uuid: String) {
        if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByLine")
            && ClazzUtil.checkClazz("com.linecorp.linesdk.auth.LineLoginApi"))
        {
            lineLauncher.launch(Intent(this, LoginByLine::class.java).also { newIntent ->
                newIntent.putExtra("uuid", uuid)
            })
        }
    }

    private fun jumpToVK(uuid: String) {
        if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByVK")
            && ClazzUtil.checkClazz("com.vk.id.auth.VKIDAuthCallback"))
        {
            vkLauncher.launch(Intent(this, LoginByVK::class.java).also { newIntent ->
                newIntent.putExtra("uuid", uuid)
            })
        }
    }

    /**
     * 游客登录状态
     */
    private fun loginByDevice(uuid: String) {
        // The uuid is empty for a new guest from the button and the saved one when coming from
        // history.
        val credentials = DeviceVerifiedCredentials(uuid)
        loginHandlerResult(Platform.DEVICE, credentials)
    }

    /**
     * 令牌登录状态
     */
    private fun loginByToken(token: String, platform: Platform, nickname : String, uuid : String) {
        mdebug("loginByToken -> " + "platform: $platform, nickname: $nickname, uuid: $uuid")
        val credentials = AccessTokenVerifiedCredentials(token, nickname, uuid)
        loginHandlerResult(platform, credentials)
    }

    /**
     * 注册和登录结果处理
     *
     * @param platform 平台
     * @param platformCredentials 平台认证信息
     */
    private fun loginHandlerResult(platform: Platform, platformCredentials: PlatformCredentials) {
        // Overwrites the ordinal for this attempt; for DEVICE this makes a failed guest login
        // eligible for backing out in loginFail.
        intent.putExtra(PLATFORM_TYPE, RevealedPlatform.getEnumByValue(platform.platform, RevealedPlatform.UNKNOWN).ordinal)
        // Without an initialised core the attempt fails at once, before the overlay is shown, so
        // there is no overlay left to hide.
        if (!AdapterUtil.isSdkCoreInit()) {
            loginFail()
            return
        }
        isShowLoadingOverlay(true)
        val pi = AdapterUtil.getSdkCore()!!.loginForPlatform(platform, platformCredentials)
        pi.then { player: Player ->

                mdebug("then $player")

                ToastUtil.showL(
                    getString(R.string.login_success)
                )
                // The promise lives in the companion, so resolving it before finish still reaches
                // the caller.
                activityPromise?.resolve(player)
                finish()

            }
        pi.otherwise { throwable: Throwable ->
                mdebug("otherwise $throwable")

                // The failure branch switches to the main dispatcher before showing toasts and
                // calling loginFail; all three branches end in loginFail, and only two reasons add
                // a message first.
                CoroutineScope(Dispatchers.Main).launch {
                    if (throwable is UserNotExistReason)
                    {
                        ToastUtil.showL(getString(R.string.reason_account_unexist))
                        loginFail()
                    }
                    else if (throwable is UuidNonidenticalReason)
                    {
                        ToastUtil.showL(getString(R.string.login_id_nonidentical))
                        loginFail()
                    }
                    else
                    {
                        loginFail()
                    }
                }
            }
        // Runs after either branch, so the overlay is hidden on success and failure alike.
        pi.eventually {
                isShowLoadingOverlay(false)
            }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_activity)

        val type = intent.getStringExtra(SHOW_TYPE)
        mdebug("FragmentLoginActivity -> onCreate -> $type")
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores its own, and adding again would stack a duplicate. An unknown or missing type
        // leaves the container empty.
        if (type != null && savedInstanceState == null) {
            // Select mode fragment.
            when (type) {

                SHOW_TYPE_LOGIN -> toLoginSelect()
                SHOW_HISTORY -> toHistory()
                SHOW_TYPE_LOGIN_QUICK -> toQuickLogin()
            }
        }
    }

    /**
     * Leaves the history list for the select screen; because the change goes on the back stack,
     * back returns to history.
     */
    fun historyFooterItemClick()
    {
        mdebug("historyFooterItemClick")

        toLoginSelect()
    }

    fun historyItemClick(loginHistory : LoginHistory)
    {
        mdebug("historyItemClick")

        // Example: an entry with two verifiable platforms opens the platform list, while one or
        // zero uses the entry's own platform directly.
        if (loginHistory.verifiablePlatforms.size > 1)
        {
            mdebug("toHistoryPlatformList")

            val fragmentManager: FragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_content, HistoryPlatformListFragment::class.java,
                    Bundle().also {
                        // The platforms are passed as their toString() text under this key.
                        it.putString("verifiablePlatformsJson", loginHistory.verifiablePlatforms.toString())
                        it.putString("playerId", loginHistory.playerId)
                    })
                transaction.addToBackStack(null)
                transaction.commit()
        }
        else
        {
            // The history nickname goes in as the email argument, which only the EMAIL branch
            // uses.
            historyItemPlatformSelected(loginHistory.platform, loginHistory.uuid, loginHistory.nickname)
        }
    }

    fun historyItemPlatformSelected(platform : RevealedPlatform, uuid : String, email : String="")
    {

        // UNKNOWN and any other value not listed do nothing.
        when(platform)
        {
            RevealedPlatform.DEVICE -> {
                loginByDevice(uuid)
            }
            RevealedPlatform.FACEBOOK -> {
                jumpToFacebookLogin(uuid)
            }
            RevealedPlatform.GOOGLE -> {
                jumpToGoogleLogin(uuid)
            }
            RevealedPlatform.LINE -> {
                jumpToLine(uuid)
            }
            RevealedPlatform.KAKAO -> {
                jumpToKakao(uuid)
            }
            RevealedPlatform.VK -> {
                jumpToVK(uuid)
            }
            RevealedPlatform.EMAIL -> {
                toLoginEmail(email, uuid)
            }
            else -> {}
        }
    }

    /**
     * 登录按钮处理者
     */
    fun loginHandler(platformCredentials: PlatformCredentials) {
        // Unlike loginHandlerResult, an uninitialised core returns silently, with no toast and no
        // loginFail.
        if (!AdapterUtil.isSdkCoreInit() ) {
            return
        }

        isShowLoadingOverlay(true)

        ActivityUtil.hideSoftKeyboard(this)

        // Always logs in as VERIFICATION_CODE whatever the credentials' type, and writes no
        // platform ordinal into the intent.
        val pi = AdapterUtil.getSdkCore()!!.loginForPlatform(Platform.VERIFICATION_CODE, platformCredentials)
        pi.then { player: Player ->
                mdebug(" -> loginHandlerResult then $player")
                ToastUtil.showL(getString(R.string.login_success))
                activityPromise?.resolve(player)
                finish()
            }
        // Only the four known reasons get a toast; any other throwable shows nothing, and in every
        // case the activity stays open for another try.
        pi.otherwise { throwable: Throwable ->

                if (throwable is UserNotExistReason) {
                    ToastUtil.showL(getString(R.string.reason_account_unexist))
                } else if (throwable is VerificationCodeInvalidReason) {
                    ToastUtil.showL(getString(R.string.code_error))
                } else if (throwable is CredentialMismatchReason) {
                    ToastUtil.showL(getString(R.string.Incorrect_info))
                } else if (throwable is UuidNonidenticalReason)
                {
                    ToastUtil.showL(getString(R.string.login_id_nonidentical))
                }
            }
        pi.eventually {
                isShowLoadingOverlay(false)
            }
    }

    fun buttonOnClick(v : View)
    {
        val properties = LinkedHashMap<String, String>()
        properties["recommend_login_method"] = AdapterUtil.getRemoteConfig()?.recommendLoginPlatform?.platform?:""

        // When the agreement row is visible its checkbox must be ticked before any button
        // proceeds; a hidden row skips the check.
        if (findViewById<RelativeLayout>(R.id.register_checkbox_parent).visibility == View.VISIBLE && !findViewById<CheckBox>(R.id.register_checkbox).isChecked)
        {
            ToastUtil.showL(resources.getString(R.string.detail_agree))
            return
        }

        when (v.id)
        {
            R.id.login_style_selector_facebook -> {
                properties["login_method"] = "facebook"
                // Button logins pass an empty uuid, unlike history logins, which pass the saved
                // one.
                jumpToFacebookLogin("")
            }
            R.id.login_style_selector_google -> {
                properties["login_method"] = "google"
                jumpToGoogleLogin("")
            }
            R.id.login_style_selector_email -> {
                properties["login_method"] = "email"
                toLoginEmail("", "")
            }
            R.id.login_style_selector_vk -> {
                properties["login_method"] = "vk"
                jumpToVK("")
            }
            R.id.login_style_selector_line -> {
                properties["login_method"] = "line"
                jumpToLine("")
            }
            R.id.login_style_selector_kakao -> {
                properties["login_method"] = "kakao"
                jumpToKakao("")
            }
            R.id.login_style_selector_guest -> {
                properties["login_method"] = "quick_play"
                loginByDevice("")
            }
            else -> {}
        }
    }

    private fun loginFail()
    {
        // The platform of the failed attempt; -1 without one.
        val platformTypeInt = intent.getIntExtra(PLATFORM_TYPE, -1)

        // Example: a Google result with code 201 records GOOGLE's ordinal, matches here and, with
        // IS_BACK true (its default), triggers a back press. EMAIL, UNKNOWN and -1 never match, so
        // the current screen stays.
        if ((platformTypeInt == RevealedPlatform.LINE.ordinal ||
                    platformTypeInt == RevealedPlatform.VK.ordinal ||
                    platformTypeInt == RevealedPlatform.KAKAO.ordinal ||
                    platformTypeInt == RevealedPlatform.FACEBOOK.ordinal ||
                    platformTypeInt == RevealedPlatform.GOOGLE.ordinal ||
                    platformTypeInt == RevealedPlatform.DEVICE.ordinal)
            && intent.getBooleanExtra(IS_BACK, true)
        )
        {
            // Treated the same as the user pressing back.
            onBackPressed()
        }

    }
}
