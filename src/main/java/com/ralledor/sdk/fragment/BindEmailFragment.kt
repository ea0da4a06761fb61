/*
 * Lets the player bind an email address, proven by a verification code, to the current account.
 * submit validates the email and code through the host activity, then bindHandler calls the SDK
 * core's connect and chains three callbacks on the returned promise. On success, a GamePlayer copy
 * of the current player resolves FragmentBindActivity's shared static activityPromise, but only
 * while that promise is still PENDING, and the activity finishes. Failures show a toast chosen by
 * reason type, and the loading overlay is shown before the call and hidden in eventually. The
 * launcher resolves the same shared promise when an activity it started returns.
 */
package com.ralledor.sdk.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ralledor.core.entities.EmailCodeCredentials
import com.ralledor.core.entities.GamePlayer
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.PlatformCredentials
import com.ralledor.core.logging.mdebug
import com.ralledor.core.reasons.PlayerAlreadyExistReason
import com.ralledor.core.reasons.VerificationCodeInvalidReason
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.FragmentBindActivity
import com.ralledor.sdk.databinding.BindFragmentEmailBinding
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ToastUtil

class BindEmailFragment : BaseFragment(){
    
    private var _binding: BindFragmentEmailBinding? = null
    /**
     * Non-null view of _binding; throws if read before onCreateView assigns it.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onCreate, so every handler below depends on onCreate having run first.
     */
    private lateinit var fragmentBindActivity: FragmentBindActivity
    
    // 返回时以当前玩家完成待处理的 Promise，并关闭页面
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result code and returned Intent are ignored; only the SDK core's current player
            // at that moment matters.
            val currentPlayer = AdapterUtil.sdkCore?.currentPlayer
            if (currentPlayer != null) {
                val activityPromise = FragmentBindActivity.activityPromise
                // Only a PENDING promise is resolved, so a promise already settled elsewhere is
                // never resolved twice.
                if (activityPromise != null && activityPromise.state == PromiseState.PENDING)
                    activityPromise.resolve(
                        GamePlayer(
                            currentPlayer.playerId,
                            currentPlayer.platform,
                            currentPlayer.getPlayerToken(),
                            currentPlayer.isFirstLogin
                        )
                    )
            }
            
            // Runs even when there is no current player, in which case the promise is left
            // pending.
            fragmentBindActivity.finish()
        }
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host activity is not a FragmentBindActivity.
        fragmentBindActivity = activity as FragmentBindActivity
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = BindFragmentEmailBinding.inflate(inflater,container,false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            fragmentHead.commonTitle.setText(getString(R.string.connect_email))
            verificationCode.setEmailView(inputEmail)
            submit.setOnClickListener {
                submit()
            }
        }
    }
    
    private fun bindHandler(credentials: PlatformCredentials) {
        // This check guards the sdkCore!! below; without it the call would throw when the core is
        // not initialised.
        if (!AdapterUtil.isSdkCoreInit()) {
            ToastUtil.showL(fragmentBindActivity.getString(R.string.connect_failed))
            return
        }
        
        binding.verificationCode.clearFocus()
        
        // Hidden again only in the eventually callback, which runs whether connect succeeds or
        // fails.
        fragmentBindActivity.isShowLoadingOverlay(true)

        val promiseStandard =
            AdapterUtil.sdkCore!!.connect(Platform.VERIFICATION_CODE, credentials)
        promiseStandard.then {

                    // The core is checked again because it may have been torn down while the
                    // connect request was in flight.
                    if (!AdapterUtil.isSdkCoreInit()) {
                        ToastUtil.showL(fragmentBindActivity.getString(R.string.connect_failed))
                        return@then
                    }

                    val p = AdapterUtil.sdkCore?.currentPlayer
                    if (p != null) {
                        // A fresh GamePlayer is built from the current player's fields rather than
                        // passing the core's player object itself.
                        val player = GamePlayer(p.playerId, p.platform, p.getPlayerToken(), p.isFirstLogin)
                        val activityPromise = FragmentBindActivity.activityPromise
                        if (activityPromise != null && activityPromise.state == PromiseState.PENDING)
                            activityPromise.resolve(player)
                        // The page closes only when a player exists; with no player a toast is
                        // shown and the user stays on the form to retry.
                        fragmentBindActivity.finish()
                        mdebug(" ->bindHandlerResult then ${it}")
                    } else {
                        ToastUtil.showL(fragmentBindActivity.getString(R.string.connect_failed))
                    }
                }
        promiseStandard.otherwise {


                    mdebug(" ->bindHandlerResult otherwise $it")
                    // PlayerAlreadyExistReason and VerificationCodeInvalidReason get specific
                    // messages, and every other reason falls back to the generic failure text.
                    when (it) {
                        is PlayerAlreadyExistReason -> {
                            ToastUtil.showL(fragmentBindActivity.getString(R.string.reason_account_existed))
                        }

                        is VerificationCodeInvalidReason -> {
                            ToastUtil.showL(fragmentBindActivity.getString(R.string.code_error))

                        }

                        else -> ToastUtil.showL(fragmentBindActivity.getString(R.string.connect_failed))
                    }
                }
        promiseStandard.eventually {

                    // 关闭 loading
                    fragmentBindActivity.isShowLoadingOverlay(false)
                    mdebug(" ->bindHandlerResult eventually")
                }
    }
    
    private fun submit(){
        // Both checks must pass before any credential is built; the email is checked untrimmed but
        // sent trimmed.
        if (fragmentBindActivity.checkEmail(binding.inputEmail.text.toString())){
            if (fragmentBindActivity.checkCode(binding.verificationCode.getVerificationCode())){
                val inputEmail = binding.inputEmail.text?.trim().toString()
                val codeCredentials = EmailCodeCredentials(inputEmail, binding.verificationCode.getVerificationCode())
                bindHandler(codeCredentials)
            }
        }
    }
}
