/*
 * Base class for in-app billing handlers. It holds a product cache and a startPurchasePromise that
 * startPurchase hands back, and it supplies three retry-or-give-up prompts. verifyOrder,
 * checkDelivery and pendingNotice each wrap the caller's Promise<Unit> in two button callbacks and
 * pass them to showDialog, so that promise settles only when a button is pressed.
 */
package com.ralledor.sdk.pament

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.ralledor.core.logging.mdebug
import com.ralledor.core.payment.PaymentHandlerInterface
import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.ActivityUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class InAppBillingAbstract : PaymentHandlerInterface {

    //产品信息缓存
    val productCacheInfo = mutableMapOf<String, ProductInfo>()

    /**
     * A subclass must set this before startPurchase is called; reading it earlier throws
     * UninitializedPropertyAccessException, which callers can avoid by checking
     * isStartPurchaseInitialized.
     */
    lateinit var startPurchasePromise: Promise<PayOrder>

    open fun onAppStart(){}

    /**
     * Reads a string resource from the current activity and substitutes the "XXXX" placeholder,
     * e.g. "Order XXXX" with "A12" gives "Order A12"; text without it is returned as is.
     */
    private fun replaceOrderText(textId: Int, orderText: String): String {
        var currentTitle = ActivityUtil.getCurrentActivity().getString(textId)
        if (currentTitle.contains("XXXX")) {
            currentTitle = currentTitle.replace("XXXX", orderText)
        }
        return currentTitle
    }

    fun verifyOrder(p: Promise<Unit>) {
        // Retry resolves p so the caller can repeat the step; close rejects it with "User cancel";
        // both dismiss the dialog first.
        val retry: (AlertDialog) -> Unit = {
            it.dismiss()
            p.resolve(Unit)
        }
        val close: (AlertDialog) -> Unit = {
            it.dismiss()
            p.reject(Throwable("User cancel"))
        }

        showDialog(retry, close, R.string.try_again, R.string.close, R.string.verification_failed)
    }

    fun checkDelivery(p: Promise<Unit>) {
        val retry: (AlertDialog) -> Unit = {
            it.dismiss()
            p.resolve(Unit)
        }
        val close: (AlertDialog) -> Unit = {
            it.dismiss()
            p.reject(Throwable("User cancel"))
        }

        showDialog(retry, close, R.string.try_again, R.string.close, R.string.order_status_error)
    }

    fun pendingNotice(p: Promise<Unit>) {
        val retry: (AlertDialog) -> Unit = {
            it.dismiss()
            p.resolve(Unit)
        }
        val close: (AlertDialog) -> Unit = {
            it.dismiss()
            p.reject(Throwable("User cancel"))
        }

        // closeText 0 hides the cancel button, so this prompt can only resolve p.
        showDialog(retry, close, R.string.ok, 0, R.string.payment_notice8)
    }

    private fun showDialog(
        retryClick: (AlertDialog) -> Unit,
        closeClick: (AlertDialog) -> Unit,
        retryText: Int,
        closeText: Int,
        contentText: Int
    ) {
        mdebug("Billing showDialog " + ActivityUtil.getCurrentActivity())
        // Launching on Dispatchers.Main lets callers on any thread open the dialog; showDialog
        // returns before the dialog exists.
        CoroutineScope(Dispatchers.Main).launch {


            val mDialog = AlertDialog.Builder(ActivityUtil.getCurrentActivity()).create()
            // The custom layout is set after show() because AlertDialog installs its own content
            // when first shown and would replace an earlier one.
            mDialog.show()
            mDialog.setContentView(R.layout.common_dialog_notitle)
            mDialog.setCanceledOnTouchOutside(false)
            // Not cancelable by back or outside touch, so only the buttons settle the promise.
            mDialog.setCancelable(false)

            mDialog
                .findViewById<TextView>(R.id.common_dialog_notitle_sure)
                .let { mSure ->
                    mSure.text = ActivityUtil.getCurrentActivity().getString(retryText)
                    mSure.setOnClickListener { retryClick(mDialog) }
                }

            // closeText 为 0 时隐藏取消按钮
            mDialog
                .findViewById<TextView>(R.id.common_dialog_notitle_cancel)
                .let { mCancel ->
                    if (closeText == 0) {
                        mCancel.visibility = View.GONE
                    } else {
                        mCancel.visibility = View.VISIBLE
                        mCancel.text = ActivityUtil.getCurrentActivity().getString(closeText)
                        mCancel.setOnClickListener { closeClick(mDialog) }
                    }
                }

            mDialog.findViewById<TextView>(R.id.common_dialog_notitle_content)
                .let { mContent -> mContent.text = ActivityUtil.getCurrentActivity().getString(contentText) }

        }
    }

    fun isStartPurchaseInitialized() = this::startPurchasePromise.isInitialized

    /**
     * Ignores order and returns the shared promise, so the subclass must have created it for this
     * purchase beforehand.
     */
    override fun startPurchase(order: PayOrder): PromiseInterface<PayOrder> {
        return startPurchasePromise
    }

}
