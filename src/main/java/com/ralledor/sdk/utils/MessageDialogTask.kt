/*
 * After a 500 ms wait, shows a standard AlertDialog with a string-resource message, a close button
 * and possibly a positive button, and settles the given promise from whichever button is tapped.
 * Each handler checks for PENDING first, so a promise already settled elsewhere is left as is, and
 * the optional callbacks still run.
 */
package com.ralledor.sdk.utils

import androidx.appcompat.app.AlertDialog
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import kotlinx.coroutines.delay

internal suspend fun showMessageDialog(
    message: Int,
    positive_id: Int,
    promise: Promise<Unit>,
    _onCancel: (() -> Unit?)? = null,
    _onPositive: (() -> Unit)? = null
){

    delay(500)

    val activity =
        ActivityUtil.currentActivity
    val activityContext = LanguageUtil.attachBaseContext(activity)

    val alertDialogBuilder = AlertDialog.Builder(activity, R.style.commonDialog)
    alertDialogBuilder.setMessage(message)
        .setNegativeButton(activityContext.getString(R.string.close)) { dialog, which ->
            dialog.dismiss()
            // Rejects with a message-less Throwable. _onCancel runs even when the promise was
            // already settled.
            if (promise.state == PromiseState.PENDING) promise.reject(Throwable())
            _onCancel?.invoke()
        }.setCancelable(false)

    // A positive_id of 0 picks the contact-service button, which is added only when
    // remoteConfig.supportAllowed is true, and otherwise leaves close as the only button. Any
    // other value is used as the string resource for the positive label.
    when (positive_id) {
        0 -> {
            if (AdapterUtil.remoteConfig?.supportAllowed == true) {
                alertDialogBuilder.setPositiveButton(activityContext.getString(R.string.contact_service)) { dialog, which ->
                    dialog.dismiss()
                    if (promise.state == PromiseState.PENDING) promise.resolve(Unit)
                    NovaKit.showCustomerService()//打开客服
                    _onPositive?.invoke()
                }
            }

        }

        else -> {
            alertDialogBuilder.setPositiveButton(positive_id) { dialog, which ->
                dialog.dismiss()
                if (promise.state == PromiseState.PENDING) promise.resolve(Unit)
                _onPositive?.invoke()
            }
        }
    }

    val alertDialog = alertDialogBuilder.show()
    alertDialog.setCanceledOnTouchOutside(false)
}
