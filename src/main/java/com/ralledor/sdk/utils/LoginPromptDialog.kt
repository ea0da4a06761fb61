/*
 * Shows at most one dialog asking the user to log in again and settles the caller's promise from
 * the button chosen. DialogUtil.loginBuilder marks the dialog as showing. While it is set, further
 * calls reject their promise at once, and either button clears it so the next call can show again.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R

object LoginPromptDialog {

    fun show(activity: Activity, promise: Promise<Unit>) {
        if (DialogUtil.loginBuilder == null) {
            val baseContext = LanguageUtil.attachBaseContext(activity)
            DialogUtil.loginBuilder = AlertDialog.Builder(activity, R.style.CustomDialog)
            DialogUtil.loginBuilder!!.setMessage(baseContext.getString(R.string.prompt_playertoken_invalid))
                    .setPositiveButton(baseContext.getString(R.string.login_now)) { d, which -> onLoginConfirmed(promise, d, which) }
                    .setNegativeButton(baseContext.getString(R.string.cancel)) { d, which -> onLoginCancelled(promise, d, which) }
                    .setCancelable(false)
            DialogUtil.loginBuilder!!.show().setCanceledOnTouchOutside(false)
        } else {
            promise.reject(Throwable())
        }
    }

    private fun onLoginConfirmed(promise: Promise<Unit>, dialog: DialogInterface, res: Int) {
        DialogUtil.loginBuilder = null
        dialog.dismiss()
        // The confirm path calls AdapterUtil.exitSdkActivity before resolving. The cancel path
        // below skips that call and rejects.
        AdapterUtil.exitSdkActivity()
        if (promise.state == PromiseState.PENDING) {
            promise.resolve(Unit)
        }
    }

    private fun onLoginCancelled(promise: Promise<Unit>, dialog: DialogInterface, res: Int) {
        DialogUtil.loginBuilder = null
        dialog.dismiss()
        if (promise.state == PromiseState.PENDING) {
            promise.reject(Throwable())
        }
    }

}
