/*
 * Shows a single non-cancelable message dialog whose only button ends the process.
 * DialogUtil.exitBuilder marks that the dialog is up. While it is set, later calls only replace
 * the message on the builder and on the shown dialog kept in exitDialog, and the promise bound to
 * the button stays the one from the first call.
 */
package com.ralledor.sdk.utils

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ralledor.core.utils.Promise
import com.ralledor.sdk.R
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

object ExitConfirmDialog {

    private var exitDialog: AlertDialog? = null

    suspend fun show(message: String, promise: Promise<Unit>) {
        // Delay 显示
        delay(500)

        if (DialogUtil.exitBuilder == null) {
            val baseContext = LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity())
            DialogUtil.exitBuilder = AlertDialog.Builder(baseContext)
            DialogUtil.exitBuilder!!.setMessage(message)
                    .setPositiveButton(baseContext.getString(R.string.ok)) { d, which -> onExitConfirmed(promise, d, which) }
                    .setCancelable(false)
            exitDialog = DialogUtil.exitBuilder!!.show()
            exitDialog!!.setCanceledOnTouchOutside(false)
        } else {
            DialogUtil.exitBuilder!!.setMessage(message)
            exitDialog?.setMessage(message)
        }
    }

    private fun onExitConfirmed(promise: Promise<Unit>, dialog: DialogInterface, res: Int) {
        DialogUtil.exitBuilder = null
        dialog.dismiss()
        // exitProcess(0) ends the process right after the promise resolves, so nothing after this
        // call runs.
        promise.resolve(Unit)
        exitProcess(0)
    }

}
