/*
 * Collects an email and a verification code, then submits them with a uuid as EmailCodeCredentials
 * through the host activity's loginHandler. onCreate reads email and uuid from the arguments. A
 * non-empty email is pre-filled and locked, and the uuid is passed along unchanged. The submit
 * button runs the activity's email check and then its code check before logging in.
 */
package com.ralledor.sdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralledor.core.entities.EmailCodeCredentials
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.FragmentLoginActivity
import com.ralledor.sdk.databinding.LoginFragmentEmailBinding

class LoginEmailFragment : BaseFragment() {
    private var _binding: LoginFragmentEmailBinding? = null
    private val binding get() = _binding!!
    /**
     * An empty value means the user types the address; it is set once in onCreate.
     */
    private var email: String = ""
    /**
     * Copied into the credentials as is, and empty when no argument was given.
     */
    private var uuid: String = ""

    private lateinit var fragmentLoginActivity: FragmentLoginActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取 Activity 实例
        fragmentLoginActivity = activity as FragmentLoginActivity

        email = arguments?.getString("email") ?: ""
        uuid = arguments?.getString("uuid") ?: ""
        mdebug("LoginEmailFragment -> email: $email, uuid: $uuid")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = LoginFragmentEmailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The block at the end overwrites this title based on isBack.
        binding.fragmentHead.commonTitle.text = getString(R.string.sign_in_with_email)
        if (email.isNotEmpty()) {
            binding.inputEmail.setText(email)
            // With focus and input both disabled, a pre-filled address cannot be changed.
            binding.inputEmail.isFocusable = false
            binding.inputEmail.isEnabled = false
        }
        // The code view receives the email input view itself rather than its current text.
        binding.verificationCode.setEmailView(binding.inputEmail)
        binding.submit.setOnClickListener { login() }

        /**
         * 不可返回上一页时，隐藏关闭按钮
         */
        if (!FragmentLoginActivity.isBack) {
            // GONE also removes the button's space, unlike INVISIBLE.
            binding.fragmentHead.commonClose.visibility = View.GONE
            binding.fragmentHead.commonTitle.text = getString(R.string.sign_in_with_email)
        } else {
            // When going back is allowed, the title is left blank.
            binding.fragmentHead.commonTitle.text = ""
        }
    }

    private fun login() {
        if (fragmentLoginActivity.checkEmail(binding.inputEmail.text.toString())) {
            if (fragmentLoginActivity.checkCode(binding.verificationCode.getVerificationCode())) {
                fragmentLoginActivity.loginHandler(
                    EmailCodeCredentials(
                        binding.inputEmail.text?.trim().toString(),
                        binding.verificationCode.getVerificationCode().trim().toString(),
                        uuid
                    )
                )
            }
        }
    }
}
