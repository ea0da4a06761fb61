/*
 * Shows at most one retry/cancel dialog for an order status error and settles the caller's promise
 * from the button pressed. DialogUtil.deliveryBuilder doubles as the "dialog is showing" flag:
 * show sets it and either button clears it. A call made while it is set rejects its own pending
 * promise instead of stacking a second dialog.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.R

object DeliveryErrorDialog {

    fun show(activity: Activity, promise: Promise<Unit>) {
        if (DialogUtil.deliveryBuilder == null) {
            val baseContext = LanguageUtil.attachBaseContext(ActivityUtil.getCurrentActivity())
            DialogUtil.deliveryBuilder = AlertDialog.Builder(activity, R.style.commonDialog)
            DialogUtil.deliveryBuilder!!.setMessage(baseContext.getString(R.string.order_status_error))
                    .setPositiveButton(baseContext.getString(R.string.try_again)) { d, which -> onDeliveryRetry(promise, d, which) }
                    .setNegativeButton(baseContext.getString(R.string.cancel)) { d, which -> onDeliveryCancel(promise, d, which) }
                    .setCancelable(false)
            // The dialog is not cancelable and ignores outside touches, so only the two buttons
            // can close it and clear the builder.
            DialogUtil.deliveryBuilder!!.show().setCanceledOnTouchOutside(false)
        } else if (promise.state == PromiseState.PENDING) {
            promise.reject(Throwable())
        }
    }

    /**
     * Retry resolves and cancel rejects, both only if the promise is still PENDING, so a promise
     * settled elsewhere is left untouched.
     */
    private fun onDeliveryRetry(promise: Promise<Unit>, dialog: DialogInterface, res: Int) {
        DialogUtil.deliveryBuilder = null
        dialog.dismiss()
        if (promise.state == PromiseState.PENDING) {
            promise.resolve(Unit)
        }
    }

    private fun onDeliveryCancel(promise: Promise<Unit>, dialog: DialogInterface, res: Int) {
        DialogUtil.deliveryBuilder = null
        dialog.dismiss()
        if (promise.state == PromiseState.PENDING) {
            promise.reject(Throwable())
        }
    }

}
