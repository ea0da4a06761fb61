/*
 * Asks the player to confirm an account switch and settles a Promise<Unit> with the choice: the
 * close icon rejects it and the continue button resolves it. The dialog lists the current account
 * name, the platform label, and the current game role's server and role names, all read from
 * AdapterUtil. Each exit path also sets DialogUtil.isShowSwitchConfirm to false. If building or
 * showing the dialog throws, the flag is cleared and the promise is resolved.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton

import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R
import com.ralledor.sdk.view.IconFontTextView

object SwitchConfirmDialog {
    /**
     * The state check leaves a promise that is already settled as it is, so a second tap changes
     * nothing.
     */
    private fun onCancelClicked(activity: Activity, dialog: AlertDialog, promise: Promise<Unit>, it: View) {
        DialogUtil.dismissDialog(activity, dialog)
        DialogUtil.isShowSwitchConfirm.set(false)
        if (promise.state == PromiseState.PENDING) {
            promise.reject(Throwable("Player is canceled"))
        }
    }

    private fun onContinueClicked(activity: Activity, dialog: AlertDialog, promise: Promise<Unit>, it: View) {
        DialogUtil.dismissDialog(activity, dialog)
        DialogUtil.isShowSwitchConfirm.set(false)
        if (promise.state == PromiseState.PENDING) {
            promise.resolve(Unit)
        }
    }

    suspend fun show(activity: Activity, promise: Promise<Unit>) {
        try {
            val themedContext = DialogUtil.createContextThemeWrapper(activity, R.style.commonDialog)
            val builder = AlertDialog.Builder(activity)
            val confirmDialog = LayoutInflater.from(themedContext).inflate(R.layout.user_switch_confirm_dialog, null, false)
            val gameRole = AdapterUtil.currentGameRole

            // Server and role names go on two lines; with no current game role the text is empty.
            val serverInfo = gameRole?.let { it.serverName + "\n" + it.roleName } ?: ""
            var platformName = ""
            var playerName = ""
            // With no current player, both labels stay empty.
            AdapterUtil.sdkCore?.currentPlayer?.let {
                platformName = if (it.platform == RevealedPlatform.DEVICE) {
                    themedContext.getString(R.string.common_guest)
                } else {
                    it.platform.name
                }
                playerName = it.getShowPlayerName()
            }

            val confirmDialogShow = builder.create()
            confirmDialogShow.window?.setBackgroundDrawableResource(android.R.color.transparent)
            confirmDialogShow.setView(confirmDialog, 0, 0, 0, 0)
            confirmDialogShow.setCanceledOnTouchOutside(false)
            confirmDialogShow.setCancelable(false)
            // The texts and click listeners are set after show, on the inflated view already
            // placed in the dialog.
            confirmDialogShow.show()

            confirmDialog.findViewById<TextView>(R.id.user_switch_confirm_account)?.text = playerName
            confirmDialog.findViewById<TextView>(R.id.user_switch_confirm_method)?.text = platformName
            confirmDialog.findViewById<TextView>(R.id.user_switch_confirm_role)?.text = serverInfo
            confirmDialog.findViewById<IconFontTextView>(R.id.common_close)?.setOnClickListener {
                onCancelClicked(activity, confirmDialogShow, promise, it)
            }
            confirmDialog.findViewById<AppCompatButton>(R.id.user_switch_confirm_continue)?.setOnClickListener {
                onContinueClicked(activity, confirmDialogShow, promise, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtil.isShowSwitchConfirm.set(false)
            // Resolving on failure treats a dialog that could not be shown the same as a press of
            // continue.
            if (promise.state == PromiseState.PENDING) {
                promise.resolve(Unit)
            }
        }
    }
}
