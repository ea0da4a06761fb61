/*
 * Shows a prompt for a delivered message: DISC and WP types get a fixed localized text, and any
 * other type shows nothing. When shown, the dialog always has a dismiss button. It adds a button
 * that opens the message link in a browser only when the link is non-empty. Both buttons report
 * the outcome through DialogUtil.trackMessage, and the link button passes an extra value of 1.
 */
package com.ralledor.sdk.utils

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import cn.thinkingdata.strategy.core.result.TDStrategyResult

import com.ralledor.core.entities.Message
import com.ralledor.core.entities.MessageType
import com.ralledor.sdk.R

import kotlinx.coroutines.delay

object MessageDialog {
    @JvmStatic
    private fun onMessageCancelled(
        message: Message,
        result: TDStrategyResult,
        di: DialogInterface,
        i: Int
    ) {
        // Dismisses first, then tracks the message without the extra value that the link path
        // passes.
        di.dismiss()
        DialogUtil.trackMessage(result, message)
    }

    @JvmStatic
    private fun onOpenLinkClicked(
        context: Context,
        message: Message,
        result: TDStrategyResult,
        di: DialogInterface,
        i: Int
    ) {
        // Opens the link before dismissing, using the language-wrapped context captured in show.
        WebUtils.openBrowser(context, message.link)
        di.dismiss()
        DialogUtil.trackMessage(result, message, 1)
    }

    suspend fun show(message: Message, result: TDStrategyResult) {
        // Waits 200 ms before reading the current activity, so the dialog goes to whichever
        // activity is on top after the pause.
        delay(200)
        val activity =
            ActivityUtil.currentActivity
        // Strings come from a language-adjusted context, while the builder still uses the activity
        // as the owner of its window.
        val context =
            LanguageUtil.attachBaseContext(activity)
        val messageDialog = AlertDialog.Builder(activity, R.style.commonDialog)
        val messageContent = when (message.messageType) {
            MessageType.DISC -> {
                context.getString(R.string.message_content_discord)
            }
            MessageType.WP -> {
                context.getString(R.string.message_content_wp)
            }
            else -> {
                ""
            }
        }
        // Unknown types give an empty text, in which case no dialog is built and nothing is
        // tracked.
        if (messageContent.isNotEmpty()) {
            messageDialog.setMessage(messageContent)
                .setTitle(context.getString(R.string.prompt))
            messageDialog.setNegativeButton(
                context.getString(R.string.unfrozen_button_text)
            ) { dialog, which ->
                onMessageCancelled(message, result, dialog, which)
            }
            if (message.link.isNotEmpty()) {
                messageDialog
                    .setPositiveButton(
                        context.getString(R.string.common_button_go_now)
                    ) { dialog, which ->
                        onOpenLinkClicked(context, message, result, dialog, which)
                    }
            }
            // Back and outside touches are both disabled, so the dialog closes only through its
            // buttons.
            messageDialog.setCancelable(false).show()
                .setCanceledOnTouchOutside(false)
        }
    }
}
