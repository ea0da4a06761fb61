/*
 * Declares what a payment handler supplies across an order's lifecycle, from product lookup and
 * purchase through acknowledgement or consumption. Most steps take a PayOrder and return a
 * PromiseInterface so callers can chain them. finishPurchase, event reporting and toast prompts
 * return nothing and act as notifications.
 */
package com.ralledor.core.payment

import com.ralledor.core.payment.entities.PayOrder
import com.ralledor.core.payment.entities.PaymentEvent
import com.ralledor.core.payment.entities.PaymentProcessToastType
import com.ralledor.core.payment.entities.ProductInfo
import com.ralledor.core.utils.PromiseInterface

interface PaymentHandlerInterface {
    fun getAppProductInfo(productIdList: List<String>): PromiseInterface<List<ProductInfo>>
    fun startPurchase(order: PayOrder): PromiseInterface<PayOrder>
    fun fillProductInfo(order: PayOrder): PromiseInterface<PayOrder>
    fun acknowledgeOrder(order: PayOrder): PromiseInterface<Unit>
    fun consumeOrder(order: PayOrder): PromiseInterface<Unit>
    fun finishPurchase()
    fun promoteUserInteraction(reason: Throwable, order: PayOrder): PromiseInterface<Unit>
    fun onProcessEvent(event: PaymentEvent, order: PayOrder)
    fun promptToast(type: PaymentProcessToastType, order: PayOrder)
}
