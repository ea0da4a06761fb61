/*
 * Shows a privacy agreement dialog on the current activity after a 500 ms wait and settles the
 * shared DialogUtil.confirmAgreementPromise from its buttons. Agreeing reports acceptance through
 * AdapterUtil.sdkCore and resolves the promise. Disagreeing swaps in a second dialog that offers
 * agree again or exit, and exit rejects the promise and then ends the process.
 */
package com.ralledor.sdk.utils

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.ralledor.sdk.R
import com.ralledor.sdk.view.PolicyTextView
import kotlinx.coroutines.delay
import kotlin.system.exitProcess

/**
 * Every handler dereferences DialogUtil.confirmAgreementPromise with !!, so it must be set before
 * the user taps any button, or the tap throws.
 */
internal suspend fun showAgreementDialog(){
    delay(500)

    // Handles agree on the second dialog. It has the same effect as onAgreeClicked, but it
    // dismisses before reporting.
    fun onAgreeDialogConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        AdapterUtil.sdkCore?.reportPrivacyAcceptance()
        DialogUtil.confirmAgreementPromise!!.resolve(Unit)
    }

    // Rejects first, because exitProcess(0) terminates the process straight after.
    fun onExitClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        DialogUtil.confirmAgreementPromise!!.reject(Throwable("User reject"))
        exitProcess(0)
    }

    val activity =
        ActivityUtil.currentActivity
    // Strings and the inflated layout use this returned context, while both AlertDialog builders
    // are given the plain activity.
    val activityContext = LanguageUtil.attachBaseContext(activity)

    val alertDialogBuilder = AlertDialog.Builder(activity)

    val view = LayoutInflater.from(activityContext)
        .inflate(R.layout.common_confirm_agreement, null, false)

    val pvTextView =
        view.findViewById<PolicyTextView>(R.id.policyTextView)
    val content = activityContext.getString(R.string.agreement_dialog_content_1)
    pvTextView.setContent(content)

    // The dialog is created empty and gets the inflated view with zero spacing. The transparent
    // window lets the layout draw its own background, and with cancel and outside touch disabled
    // only the two buttons can close it.
    val dialog = alertDialogBuilder.create()
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setView(view, 0, 0, 0, 0)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    dialog.show()

    val onAgreeClicked:(v: View?) -> Unit = {
        AdapterUtil.sdkCore?.reportPrivacyAcceptance()
        dialog.dismiss()
        DialogUtil.confirmAgreementPromise!!.resolve(Unit)
    }

    // Disagree leaves the promise pending and replaces the first dialog with a second,
    // non-cancelable one whose buttons each settle it.
    val onDisagreeClickedFunc:(v: View?) -> Unit = {
        dialog.dismiss()

        val alertDialogBuilder = AlertDialog.Builder(activity, R.style.CustomDialog)
        val successDialog = PolicyTextView(activityContext)
        val content = activityContext.getString(R.string.agreement_dialog_content_2)
        successDialog.setContent(content)

        alertDialogBuilder
            .setView(successDialog)
            .setPositiveButton(activityContext.getString(R.string.agree), ::onAgreeDialogConfirmed)
            .setNegativeButton(activityContext.getString(R.string.exit), ::onExitClicked)
            .setCancelable(false)

        val alertDialog = alertDialogBuilder.show()
        alertDialog.setCanceledOnTouchOutside(false)
    }

    view.findViewById<AppCompatButton>(R.id.confirm_agree)
        .setOnClickListener(onAgreeClicked)
    view.findViewById<View>(R.id.confirm_disagree)
        .setOnClickListener(onDisagreeClickedFunc)
}
