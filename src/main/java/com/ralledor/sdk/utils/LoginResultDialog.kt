/*
 * Shows a short, non-cancellable notice after login that names the platform used and the account
 * shown for the player. The notice layout is inflated with a themed context and placed in an
 * AlertDialog with a transparent background. The dialog is then passed to DialogUtil.dialogDismiss
 * with the value 1000. Any exception while building or showing it is printed and swallowed, so a
 * failed notice never reaches the caller.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.sdk.R

object LoginResultDialog {
    suspend fun show(activity: Activity, player: Player) {
        try {
            // Showing a dialog on a finishing or destroyed activity fails with a window error, so
            // the notice is skipped silently instead.
            if (activity.isFinishing || activity.isDestroyed) return
            val themedContext = DialogUtil.createContextThemeWrapper(activity, R.style.CustomDialog)
            val builder = AlertDialog.Builder(activity, R.style.CustomDialog)
            val tipsDialog =
                LayoutInflater.from(themedContext).inflate(R.layout.login_success_notice, null, false)
            // Guest logins show the localized guest label; other platforms show the enum constant
            // name as it is.
            val platformName = when (player.platform) {
                RevealedPlatform.DEVICE -> {
                    themedContext.getString(R.string.common_guest)
                }
                else -> {
                    player.platform.name
                }
            }
            // When the display name is empty, the platform label fills the account field instead.
            val playerName = player.getShowPlayerName().ifEmpty { platformName }
            tipsDialog.findViewById<TextView>(R.id.user_login_method)?.text = platformName
            tipsDialog.findViewById<TextView>(R.id.user_login_account)?.text = playerName
            // Email logins hide the account title line.
            if (player.platform == RevealedPlatform.EMAIL) {
                tipsDialog.findViewById<TextView>(R.id.user_login_account_title)?.visibility =
                    View.GONE
            }
            val tipsDialogShow = builder.create()
            tipsDialogShow.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Zero padding lets the custom layout fill the dialog, and the transparent window
            // background lets the layout's own shape show.
            tipsDialogShow.setView(tipsDialog, 0, 0, 0, 0)
            tipsDialogShow.setCanceledOnTouchOutside(false)
            tipsDialogShow.setCancelable(false)
            tipsDialogShow.show()
            DialogUtil.dialogDismiss(activity, tipsDialogShow, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
