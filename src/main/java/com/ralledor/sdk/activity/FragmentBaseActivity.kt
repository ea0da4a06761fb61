/*
 * Base activity that puts the window into a fixed system UI mode, wraps the base context in a
 * localized configuration, and offers input checks that show a toast and return false on failure.
 * One non-cancelable progress dialog is created on first use and serves as the loading overlay,
 * toggled through isShowLoadingOverlay. The isPageClose flag is set in onDestroy and stops the
 * overlay from being shown afterwards. A touch-down outside the view with id fragment_layout is
 * consumed and hides the soft keyboard, so layouts used with this class are expected to contain
 * that view.
 */
package com.ralledor.sdk.activity

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.DeadSystemException
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity

import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.LanguageUtil
import com.ralledor.sdk.utils.ToastUtil

open class FragmentBaseActivity : FragmentActivity() {
    /**
     * Set only in onDestroy and never reset; both show paths check it, so the overlay is never
     * shown on a destroyed page.
     */
    private var isPageClose = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the window flags and cutout mode are in place before any
        // content view is set.
        initWindow()
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val contentView = findViewById<ViewGroup>(android.R.id.content)
    }

    override fun onDestroy() {
        // Dismissing here keeps the overlay dialog from outliving the activity window it belongs
        // to.
        dialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        isPageClose = true
        super.onDestroy()
    }

    private var dialog: Dialog? = null

    private fun showLoadingOverlay() {
        // Built on the first call and reused afterwards; a call while it is already showing
        // returns early.
        if (dialog == null) {
            dialog = Dialog(this, R.style.progress_dialog)
            val progressBar = ProgressBar(this)
            dialog?.setContentView(progressBar)
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            // Consuming the back key means the overlay closes only through hideLoadingOverlay, or
            // when the activity is destroyed.
            dialog?.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
        if (dialog?.isShowing == true) {
            return
        }
        if (!isPageClose) {
            dialog?.show()
        }
    }

    private fun hideLoadingOverlay() {
        dialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    fun isShowLoadingOverlay(isShow: Boolean) {
        // After onDestroy both showing and hiding are ignored; onDestroy has already dismissed the
        // dialog.
        if (isPageClose) return
        if (isShow) {
            showLoadingOverlay()
        } else {
            hideLoadingOverlay()
        }
    }

    private fun initWindow() {
        // Every system UI visibility change makes the listener write a fixed flag value back.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            this.window.decorView.systemUiVisibility = 5894
        }
        this.window.decorView.systemUiVisibility = 1028
        val params = this.window.attributes
        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep the default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        this.window.attributes = params
    }

    fun checkCode(code: String): Boolean {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showL(getString(R.string.code_empty))
            return false
        }
        return true
    }

    fun checkEmail(inputEmail: String): Boolean {
        if (TextUtils.isEmpty(inputEmail.trim())) {
            ToastUtil.showL(getString(R.string.toast_invalide_email))
            return false
        } else {
            return true
        }
    }

    /**
     * Length is measured after trimming with inclusive bounds 6 to 20, so "  abc123  " counts 6
     * and passes, while "abc12" fails with the length toast.
     */
    fun checkPassword(inputPassword: String): Boolean {
        if (TextUtils.isEmpty(inputPassword.trim())) {
            ToastUtil.showL(getString(R.string.hint_password))
            return false
        } else if (inputPassword.trim().length < 6 || inputPassword.trim().length > 20) {
            ToastUtil.showL(getString(R.string.password_error_detail_length))
            return false
        } else {

            return true
        }
    }

    /**
     * Only the trimmed values are checked, so input made only of spaces counts as empty.
     */
    fun checkPhone(inputPhone: String, countryCode: String): Boolean {

        if (TextUtils.isEmpty(inputPhone.trim())) {
            ToastUtil.showL(getString(R.string.phone_empty))
            return false
        } else if (!isPhone(countryCode.trim(), inputPhone.trim())) {
            ToastUtil.showL(getString(R.string.toast_invalide_phone))
            return false
        }
        return true
    }

    private fun isPhone(countryCode: String, username: String): Boolean {
        val phoneCode = countryCode.replace("+", "").toInt()
        mdebug("isPhone $phoneCode $countryCode $username")
        return true
    }

    private fun hideKeyboard(view: View) {
        val im = getSystemService(InputMethodManager::class.java)
        // hideSoftInputFromWindow needs the view's window token, so a view that is not attached
        // returns early with only a log line.
        if (im != null && view.isAttachedToWindow) {
            // 获取 View 的 windowToken，这是隐藏键盘必需的对象
            val windowToken = view.windowToken
            if (null == windowToken) {
                mdebug("KeyboardUtils -》View's window token is null, cannot hide keyboard.")
                return
            }

            try {
                mdebug("KeyboardUtils -》Hiding keyboard for view: $view")

                im.hideSoftInputFromWindow(windowToken, 0)
            } catch (e: DeadSystemException) {
                mdebug("KeyboardUtils -》DeadSystemRuntimeException occurred while hiding keyboard", e)
            } catch (e: Exception) {
                mdebug("KeyboardUtils -》Exception occurred while hiding keyboard", e)
            }
        } else {
            mdebug("KeyboardUtils -》InputMethodManager is null or view is not attached to window, cannot hide keyboard.")
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val rect = Rect()
            val x = ev.x
            val y = ev.y

            val fragmentBox = findViewById<LinearLayout>(R.id.fragment_layout)
            fragmentBox.getGlobalVisibleRect(rect)
            // Only ACTION_DOWN is tested; a point outside the visible bounds of fragment_layout
            // counts as an outside tap.
            if (!rect.contains(x.toInt(), y.toInt())) {
                mdebug("Clicked outside fragment_layout")
                hideKeyboard(fragmentBox!!)
                // Returning true consumes the down event, so views outside fragment_layout get no
                // touch from this gesture.
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base goes straight to super, with no locale wrapping.
        if (newBase == null) {
            super.attachBaseContext(newBase)
            return
        }
        var localeContext = LanguageUtil.attachBaseContext(newBase)
        val configuration: Configuration = localeContext.resources.configuration
        // Keep the localized configuration when an override configuration is applied
        val context = object :
            ContextThemeWrapper(localeContext, androidx.appcompat.R.style.Theme_AppCompat_Empty) {
            override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
                // setTo copies every field of the localized configuration into the override before
                // it is passed on, so the locale from LanguageUtil survives later override calls.
                overrideConfiguration?.setTo(configuration)
                super.applyOverrideConfiguration(overrideConfiguration)
            }
        }
        super.attachBaseContext(context)
    }
}
