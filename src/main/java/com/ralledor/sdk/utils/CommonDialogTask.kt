/*
 * Builds a non-cancelable dialog from the common_dialog layout on the current activity and
 * configures it from parameters. The parameters set the title, message, close icon and up to two
 * buttons. Positive and negative taps dismiss the dialog before running their callbacks, while the
 * close icon either runs its callback or dismisses. Any exception during setup or show is caught,
 * printed and passed to onError, or logged when no onError is given.
 */
package com.ralledor.sdk.utils

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.view.IconFontTextView
import kotlinx.coroutines.CoroutineScope

/**
 * An empty title hides the title view. Empty button texts keep whatever text the layout defines.
 * Each show flag hides its view when false.
 */
internal fun showCommonDialog(
    scope: CoroutineScope,
    onError: (() -> Unit?)? = null,
    isShowCloseBtn:Boolean = true,
    onCloseBtnClicked:(()->Unit?)? = null,
    title:String = "",
    content: String,
    isShowPositiveBtn:Boolean = true,
    positiveTxt:String = "",
    onPositiveBtnClicked:(()->Unit?)? = null,
    isShowNegativeBtn:Boolean = true,
    negativeTxt:String = "",
    onNegativeBtnClicked:(()->Unit?)? = null,
){
    try {
        val activity =
            ActivityUtil.currentActivity
        // Returns without calling onError, so a caller waiting on a callback gets none in this
        // case.
        if (activity.isFinishing || activity.isDestroyed) return
        val binder = AlertDialog.Builder(activity, R.style.CustomDialog)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.common_dialog, null, false)
        val dialog = binder.create()

        val vTitle = view.findViewById<TextView>(R.id.common_dialog_title)
        val vContent = view.findViewById<TextView>(R.id.common_dialog_content)
        val vClose = view.findViewById<IconFontTextView>(R.id.common_dialog_close)
        // When onCloseBtnClicked is supplied, the dialog is not dismissed here, and that callback
        // must close it itself.
        val closeClickedFunc:(v:View?)->Unit = { v->
            if(onCloseBtnClicked != null){
                onCloseBtnClicked.invoke()
            }else {
                DialogUtil.dismissDialog(activity, dialog)
            }
        }
        val vPositive = view.findViewById<TextView>(R.id.common_dialog_positive)
        // Dismisses before invoking the callback, so the callback runs with the dialog already
        // going away. The negative handler below follows the same order.
        val positiveClickedFunc:(v:View?)->Unit = { v->
            DialogUtil.dismissDialog(activity, dialog)
            if(onPositiveBtnClicked != null){
                onPositiveBtnClicked.invoke()
            }
        }
        val vNegative = view.findViewById<TextView>(R.id.common_dialog_negative)
        val negativeClickedFunc:(v:View?)->Unit = { v->
            DialogUtil.dismissDialog(activity, dialog)
            if(onNegativeBtnClicked != null){
                onNegativeBtnClicked.invoke()
            }
        }
        // The safe calls skip configuring any view the layout does not contain, instead of
        // throwing.
        vClose?.apply {
            if(!isShowCloseBtn){
                visibility = View.GONE
            }else{
                setOnClickListener(closeClickedFunc)
            }
        }
        vTitle?.apply {
            if(title.isNotEmpty()){
                text = title
            }else{
                visibility = View.GONE
            }
        }
        vContent?.apply {
            text = content
        }
        vPositive?.apply {
            if(!isShowPositiveBtn){
                visibility = View.GONE
            }else{
                // Visibility is set explicitly, so passing true shows the button whatever its
                // layout default.
                visibility = View.VISIBLE
                if(positiveTxt.isNotEmpty()){
                    text = positiveTxt
                }
                setOnClickListener(positiveClickedFunc)
            }
        }
        vNegative?.apply {
            if(!isShowNegativeBtn){
                visibility = View.GONE
            }else{
                visibility = View.VISIBLE
                if(negativeTxt.isNotEmpty()){
                    text = negativeTxt
                }
                setOnClickListener(negativeClickedFunc)
            }
        }
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(view, 0, 0, 0, 0)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()
    } catch (e: Exception) {
        // The stack trace is printed in both branches. onError only replaces the mdebug log line.
        e.printStackTrace()
        if(onError != null) {
            onError.invoke()
        }else {
            mdebug("Error showing dialog: ${e.message}")
        }
    }
}
