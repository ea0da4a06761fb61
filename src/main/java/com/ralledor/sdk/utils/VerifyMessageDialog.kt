/*
 * Shows one shared verification message dialog, with its builder and the promise waiting on it
 * held in DialogUtil. Pressing OK dismisses the dialog and clears the builder, so the next call
 * opens a fresh dialog. It then resolves DialogUtil.verifyPromise and clears it.
 */
package com.ralledor.sdk.utils

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.ralledor.sdk.R

import kotlinx.coroutines.delay

object VerifyMessageDialog {
    /**
     * Dialog created from the shared builder, kept so that later calls can change its text in
     * place.
     */
    private var verifyDialog: AlertDialog? = null

    @JvmStatic
    private fun onVerifyDismissed(di: DialogInterface, i: Int) {
        di.dismiss()
        // The builder is cleared before the promise is resolved, so any show call made after
        // resolution builds a new dialog.
        DialogUtil.verifyBuilder = null
        DialogUtil.verifyPromise?.resolve(Unit)
        DialogUtil.verifyPromise = null
    }

    /**
     * Waits 500 ms first. While verifyBuilder is set, later calls only pass their message to that
     * builder and the open dialog, and never open a second dialog.
     */
    suspend fun show(message: String) {
        delay(500)
        if (null == DialogUtil.verifyBuilder) {
            val context =
                LanguageUtil.attachBaseContext(ActivityUtil.currentActivity)
            DialogUtil.verifyBuilder = AlertDialog.Builder(context)
            verifyDialog = DialogUtil.verifyBuilder?.setMessage(message)?.setPositiveButton(
                context.getString(
                    R.string.ok
                )
            ) { dialog, which ->
                onVerifyDismissed(dialog, which)
            }?.setCancelable(false)?.show()
            verifyDialog?.setCanceledOnTouchOutside(
                false
            )
        } else {
            DialogUtil.verifyBuilder?.setMessage(message)
            verifyDialog?.setMessage(message)
        }
    }
}
