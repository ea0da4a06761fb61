/*
 * Fallback handler that AppFactory uses when sCode is neither "google" nor "flexion". Every method
 * returning a promise rejects it at once with "No available method was found.", and
 * finishPurchase, onProcessEvent and promptToast do nothing, so callers get a failed result
 * instead of an exception. startPurchase and the retry dialogs are inherited unchanged from
 * InAppBillingAbstract.
 */
package com.ralledor.sdk.pament

import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.PaymentEvent
import com.ralledor.core.payment.entities.PaymentProcessToastType
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface

/**
 * 没有任何平台的---支付方法
 */
class InAppBillingDefaultImpl : InAppBillingAbstract() {

    override fun fillProductInfo(order: PayOrder): PromiseInterface<PayOrder> {
        return Promise.rejectedPromise(Throwable("No available method was found."))
    }

    override fun acknowledgeOrder(order: PayOrder): PromiseInterface<Unit> {
        return Promise.rejectedPromise(Throwable("No available method was found."))
    }

    override fun consumeOrder(order: PayOrder): PromiseInterface<Unit> {
        return Promise.rejectedPromise(Throwable("No available method was found."))
    }

    override fun finishPurchase() {

    }

    override fun getAppProductInfo(productIdList: List<String>): PromiseInterface<List<ProductInfo>> {
        return Promise.rejectedPromise(Throwable("No available method was found."))
    }

    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {

    }

    override fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit> {
        // The explicit <Unit> type argument matches the PromiseInterface<Unit> return type; the
        // other rejections infer theirs from the declared return type.
        return Promise.rejectedPromise<Unit>(Throwable("No available method was found."))
    }

    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {

    }
}
