/*
 * Forwards each PaymentHandlerInterface call to the InAppBillingAbstract returned by
 * AppFactory.getInstance, fetching it lazily the first time getAppProductInfo or startPurchase
 * runs. Because the factory caches its instance, every object of this class shares one billing
 * handler. finishPurchase and onProcessEvent do nothing until it is set. acknowledgeOrder,
 * consumeOrder, promoteUserInteraction and promptToast read billing directly and throw
 * UninitializedPropertyAccessException if neither fetching method has run.
 */
package com.ralledor.sdk.pament

import com.ralledor.core.logging.mdebug
import com.ralledor.core.payment.PaymentHandlerInterface
import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.PaymentEvent
import com.ralledor.core.payment.entities.PaymentProcessToastType
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface

/**
 * Billing client that delegates to the billing instance provided by AppFactory.
 */
open class InAppBillingBaseImpl() : PaymentHandlerInterface {

    /**
     * Assigned only from AppFactory.getInstance inside getAppProductInfo or startPurchase.
     */
    private lateinit var billing: InAppBillingAbstract

    override fun acknowledgeOrder(order: PayOrder): PromiseInterface<Unit> {
        return this.billing.acknowledgeOrder(order)
    }

    override fun consumeOrder(order: PayOrder): PromiseInterface<Unit> {
        return this.billing.consumeOrder(order)
    }

    override fun fillProductInfo(order: PayOrder): PromiseInterface<PayOrder> {
        TODO("Not yet implemented")
    }

    override fun finishPurchase() {
        // This guard makes a call that comes before any product query or purchase a silent no-op.
        if (!this::billing.isInitialized) {
            return
        }
        return this.billing.finishPurchase()
    }

    override fun getAppProductInfo(productIdList: List<String>): PromiseInterface<List<ProductInfo>> {
        if (!this::billing.isInitialized) {
            try {
                this.billing = AppFactory.getInstance()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return this.billing.getAppProductInfo(productIdList)
    }

    override fun onProcessEvent(event: PaymentEvent, order: PayOrder) {
        if (!this::billing.isInitialized) {
            return
        }
        return this.billing.onProcessEvent(event, order)
    }

    override fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit> {
        return this.billing.promoteUserInteraction(reason, order)
    }

    override fun promptToast(type: PaymentProcessToastType, order: PayOrder) {
        return this.billing.promptToast(type, order)
    }

    override fun startPurchase(order: PayOrder): PromiseInterface<PayOrder> {
        mdebug("Don't do this BaseBilling -》 startPurchase（）")
        if (!this::billing.isInitialized) {
            try {
                // A factory failure is turned into a rejected promise carrying the same exception
                // instead of propagating to the caller.
                this.billing = AppFactory.getInstance()
            } catch (e: Exception) {
                e.printStackTrace()

                val promise = Promise<PayOrder>()
                promise.reject(e)
                return promise
            }

        }

        if (!this::billing.isInitialized) {
            val promise = Promise<PayOrder>()
            promise.reject(Throwable("Not support."))
            return promise
        }
        mdebug("billing -> startPurchase $billing")
        // Returns whatever the delegate returns; for subclasses that keep the inherited
        // startPurchase this is their startPurchasePromise, not a new one per order.
        return this.billing.startPurchase(order)
    }
}
