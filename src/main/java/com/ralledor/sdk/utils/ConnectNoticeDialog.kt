/*
 * Shows a custom connect-notice dialog after a short delay and settles the shared
 * DialogUtil.connectNoticePromise according to how the user leaves it. Closing, cancelling and
 * choosing to continue each reject that promise, with distinct messages. The association button
 * starts a bind for ConnectPlatform.ALL, then resolves on success or rejects on failure. If the
 * shared promise is null, every outcome is silently dropped.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.ralledor.core.entities.ConnectPlatform
import com.ralledor.core.entities.GamePlayer
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.Rejectable
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.FragmentBindActivity
import kotlinx.coroutines.delay

object ConnectNoticeDialog {

    suspend fun show() {
        // Delay 显示
        delay(500)

        val activity = ActivityUtil.getCurrentActivity()
        // Inflation uses the context returned by LanguageUtil.attachBaseContext, while the dialog
        // itself is built on the raw activity.
        val baseContext = LanguageUtil.attachBaseContext(activity)
        val view = LayoutInflater.from(baseContext).inflate(R.layout.bind_dialog_notice, null, false)

        val dialog = AlertDialog.Builder(activity).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setView(view, 0, 0, 0, 0)
        // Touches outside are ignored, but the dialog stays cancelable, so the back key still
        // reaches the cancel listener below and rejects with "User cancel".
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { DialogUtil.connectNoticePromise?.reject(Throwable("User cancel")) }
        dialog.show()

        view.findViewById<View>(R.id.common_back).visibility = View.GONE
        view.findViewById<View>(R.id.common_close).setOnClickListener { onCancelClicked(dialog, it) }
        view.findViewById<AppCompatTextView>(R.id.continue_play).setOnClickListener { onContinueClicked(dialog, it) }
        view.findViewById<View>(R.id.immediate_association).setOnClickListener { onImmediateAssociationClicked(dialog, activity, it) }
    }

    /**
     * dismiss() does not fire the cancel listener set in show(), so each button handler must
     * settle the shared promise itself.
     */
    private fun onCancelClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
        DialogUtil.connectNoticePromise?.reject(Throwable("User cancel"))
    }

    private fun onContinueClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
        DialogUtil.connectNoticePromise?.reject(Throwable("User selected continue"))
    }

    private fun onImmediateAssociationClicked(dialog: AlertDialog, activity: Activity, view: View) {
        dialog.dismiss()
        // The bind flow starts after dismissal, and its then/otherwise callbacks are the only path
        // that can resolve the shared promise.
        FragmentBindActivity.bind(activity, ConnectPlatform.ALL).then(::onBindSucceeded).otherwise(::onBindFailed)
    }

    private fun onBindSucceeded(p: Rejectable, player: GamePlayer) = DialogUtil.connectNoticePromise?.resolve(Unit)

    private fun onBindFailed(p: PromiseInterface<*>, t: Throwable) {
        DialogUtil.connectNoticePromise?.reject(Throwable("Connect fail"))
    }

}
