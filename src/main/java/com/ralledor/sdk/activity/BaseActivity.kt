/*
 * Base activity that puts the window in immersive full-screen mode before creation, swaps in a
 * language-adjusted base context, pads tagged views around a display cutout once attached, and
 * runs a modal loading dialog for subclasses. The dialog is built on the first show request and
 * reused. isPageClose is set in onDestroy and blocks every later show request, so the dialog
 * cannot reappear during or after teardown. Subclasses drive the overlay only through
 * isShowLoadingOverlay.
 */
package com.ralledor.sdk.activity

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.LanguageUtil

open class BaseActivity : AppCompatActivity() {

    /**
     * Toolbar found under the content view by the tag "offset_toolbar" in onAttachedToWindow;
     * stays null when there is no cutout or no such view.
     */
    private var toolbar: Toolbar? = null
    /**
     * Set once in onDestroy and never reset; both isShowLoadingOverlay and showLoadingOverlay
     * return early when it is true.
     */
    private var isPageClose = false
    private var dialog: Dialog?=null

    private fun hideLoadingOverlay() {
        if (dialog?.isShowing==true){
            dialog?.dismiss()
        }
    }

    private fun initWindow(){

        // Whenever system UI visibility changes, for example when the bars are swiped in, the full
        // immersive flag set is written back regardless of the reported value; IMMERSIVE_STICKY
        // lets swiped-in bars hide again on their own.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility -> window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY }
        val lp = window.attributes
        // layoutInDisplayCutoutMode exists only from API 28, so the short-edges mode, which lets
        // content extend into the cutout area, is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Assigning the attributes back is what applies the changed layout params to the window.
        window.attributes = lp
    }

    private fun showLoadingOverlay() {
        if (dialog == null) {
            // Not cancelable, no outside-touch cancel, and a key listener that consumes BACK: only
            // hideLoadingOverlay or onDestroy can close this dialog.
            dialog = Dialog(this, R.style.progress_dialog)
            dialog?.setContentView(ProgressBar(this))
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }


        }
        // Repeated show requests while visible do nothing, so the same dialog is never shown
        // twice.
        if (dialog?.isShowing == true) {
            return
        }
        if (isPageClose) {
            return
        }
        dialog?.show()

    }

    override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) { // 检查传入的 Context 是否为空
            return
        }
        val context = LanguageUtil.attachBaseContext(newBase)
        val configuration = context.resources.configuration

        // Any override configuration that AppCompat applies is overwritten with the configuration
        // captured from LanguageUtil's context, so AppCompat's own override cannot replace it.
        super.attachBaseContext(object : ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_Empty) {
                override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
                    if (overrideConfiguration != null) {
                        overrideConfiguration.setTo(configuration)
                    }
                    super.applyOverrideConfiguration(overrideConfiguration)
                }
            }
        )
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // rootWindowInsets is only available once the view is attached, which is why cutout
            // handling runs here and not in onCreate.
            val cutout = window.decorView.rootWindowInsets.displayCutout
            val rects = cutout?.boundingRects

            if (rects.isNullOrEmpty()) {

                return
            }

            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            toolbar = findViewById<ViewGroup?>(android.R.id.content)?.findViewWithTag<View>("offset_toolbar") as? Toolbar
            if (isPortrait) {
                // Only the first bounding rect is used. Example: a 56 px toolbar under an 80 px
                // notch becomes 136 px tall with 80 px top padding, so its content sits below the
                // cutout.
                val notchHeight = rects[0].height()
                mdebug("onAttachedToWindow notchHeight $notchHeight")
                val contentView = findViewById<ViewGroup?>(android.R.id.content)

                toolbar?.apply {

                    if (contentView?.findViewWithTag<View>("offset_toolbar") != null) {

                        layoutParams.height = layoutParams.height+notchHeight
                        layoutParams = layoutParams // 显式赋值
                        requestLayout()

                        setPadding(paddingLeft, notchHeight, paddingRight, paddingBottom)

                    }
                }

            } else {
                // In landscape, the cutout width is applied as padding on the cutout side to the
                // toolbar and to the view tagged "offset".
                val notchWidth=rects[0].width()
                // A positive right safe inset means the cutout is on the right edge; otherwise it
                // is treated as on the left. Example: notch width 90 on the right gives right
                // padding 90 and leaves the left padding unchanged.
                val onRight = (cutout?.safeInsetRight ?: 0) > 0
                mdebug("onAttachedToWindow notchWidth $notchWidth")

                val contentView = findViewById<ViewGroup?>(android.R.id.content)
                toolbar?.apply {
                    if (contentView?.findViewWithTag<View>("offset_toolbar") != null) {

                        if (onRight) setPadding(paddingLeft, paddingTop, notchWidth, paddingBottom) else setPadding(notchWidth, paddingTop, paddingRight, paddingBottom)
                    }
                }
                contentView?.findViewWithTag<View>("offset")?.apply {
                    if (onRight) setPadding(paddingLeft, paddingTop, notchWidth, paddingBottom) else setPadding(notchWidth, paddingTop, paddingRight, paddingBottom)
                }

            }
        }
    }

    // Configure the window before the activity is created
    override fun onCreate(savedInstanceState: Bundle?) {
        initWindow()
        super.onCreate(savedInstanceState)
    }


    // Dismiss the loading overlay and mark the page as closed
    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        isPageClose=true
        super.onDestroy()
    }



    // Control the display or hiding of the loading overlay based on the show parameter
    fun isShowLoadingOverlay(isShow: Boolean) {
        if (isPageClose) {
            return
        }
        if (isShow) {
            showLoadingOverlay()
        } else {
            hideLoadingOverlay()
        }
    }
}
