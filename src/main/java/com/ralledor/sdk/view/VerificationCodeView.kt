/*
 * A compound view for sending a verification code and reading back what the user typed. The
 * inflated layout supplies the send button and the code field, styled attributes pick the
 * behaviour and platform, and the send button's tag holds its current SendButtonStatus. A click
 * runs sendCode, which for email requests a code through the SDK core and sets SENDING while the
 * request is pending. When the request resolves it switches to WAIT, whose coroutine counts down
 * and returns the button to READY. setEmailView must be called before an email send.
 */
package com.ralledor.sdk.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.ralledor.core.entities.VerificationCodeType
import com.ralledor.core.utils.DataValidUtil
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.ActivityUtil
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VerificationCodeView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // Styled attribute integers index these entries by declaration order, so reordering them
    // changes what existing layouts select.
    enum class BehaviorType
    {
        LOGIN,
        BIND,
        REGISTER
    }

    enum class PlatformType
    {
        EMAIL_CODE,
        PHONE_CODE
    }

    enum class SendButtonStatus
    {
        READY,
        SENDING, //No more clicks action
        WAIT
    }

    private var behaviorType: BehaviorType = BehaviorType.LOGIN
    private var platformType: PlatformType = PlatformType.PHONE_CODE
    private lateinit var codeSendTextView: TextView
    private lateinit var inputEmail: TextInputEditText

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.verification_code_view, null))

        val ta = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView)
        val b = ta.getInt(R.styleable.VerificationCodeView_behaviorType1, 0)
        // A value outside the enum's range throws here during inflation.
        behaviorType = BehaviorType.entries[b]

        val p = ta.getInt(R.styleable.VerificationCodeView_platformType1, 0)
        platformType = PlatformType.entries[p]
        ta.recycle()

        codeSendTextView = findViewById(R.id.code_send_text)
        codeSendTextView.setOnClickListener {
            sendCode()
            // The cast requires the view to be created with an Activity context.
            ActivityUtil.hideSoftKeyboard(context as Activity)
        }
        updateCodeButton(SendButtonStatus.READY)
    }

    private fun sendCode() {
        // The tag acts as a lock, so clicks while SENDING or WAIT are ignored.
        if (codeSendTextView.tag != SendButtonStatus.READY) {
            return
        }

        var pi : PromiseInterface<Boolean>? = null

        // For PHONE_CODE no request is built, so pi stays null and the method returns below.
        if (platformType == PlatformType.EMAIL_CODE) {
            val email = inputEmail.text!!.trim().toString()
            if (TextUtils.isEmpty(email) || !DataValidUtil.checkEmailValid(email)) {
                ToastUtil.showL(resources.getString(R.string.toast_invalide_email))
                return
            }

            AdapterUtil.sdkCore?.let { sdk ->
                when(behaviorType) {
                    BehaviorType.LOGIN, BehaviorType.REGISTER -> pi = sdk.sendVerificationCode(
                        email,
                        codeType = VerificationCodeType.EMAIL_LOGIN
                    )
                    BehaviorType.BIND -> pi = sdk.sendVerificationCode(
                        email,
                        codeType = VerificationCodeType.EMAIL_CONNECT
                    )
                }
            }
        }

        if (pi == null) {
            return
        }
        updateCodeButton(SendButtonStatus.SENDING)
        // The resolve callback is moved to the main dispatcher because it updates the view.
        pi?.eventually(onResolve = {
            CoroutineScope(Dispatchers.Main).launch {
                updateCodeButton(SendButtonStatus.WAIT)
            }
        })
    }

    internal fun updateCodeButton(status : SendButtonStatus)
    {
        codeSendTextView.tag = status
        when(status) {
            SendButtonStatus.READY -> codeSendTextView.setText(resources.getString(R.string.send_code))
            SendButtonStatus.SENDING -> {}
            SendButtonStatus.WAIT -> {
                //Timer
                CoroutineScope(Dispatchers.Main).launch {
                    // Counting from 60, the first decrement shows "59 s", then one label follows
                    // each second down to "1 s" before the button returns to READY.
                    var i = 60
                    while(i >= 0) {
                        i --

                        if (i <= 0) {
                            codeSendTextView.setText(Editable.Factory.getInstance().newEditable("111"))
                            updateCodeButton(SendButtonStatus.READY)
                        } else {
                            codeSendTextView.setText("${i} s")
                            delay(1000)
                        }
                    }
                }
            }
        }
    }

    // Reads the code field on each call and returns an empty string when nothing was typed.
    fun getVerificationCode(): String {
        val et = findViewById<EditText>(R.id.input_code)
        return et.text.toString()
    }

    fun setEmailView(view: TextInputEditText) {
        inputEmail = view
    }
}
