/*
 * Names the payment flow milestones, paired as start and done events for order placement,
 * purchase, order verification and store delivery checks.
 */
package com.ralledor.core.payment.entities

enum class PaymentEvent {

    /**
     * 同步訂單開始
     */
    PLACE_ORDER_START,

    /**
     * 同步訂單完成
     */
    PLACE_ORDER_DONE,

    /**
     * 內購開始
     */
    PURCHASE_START,

    /**
     * 內購完成
     */
    PURCHASE_DONE,

    /**
     * 檢查訂單狀態開始
     */
    ORDER_VERIFICATION_START,

    /**
     * 檢查訂單狀態完成
     */
    ORDER_VERIFICATION_DONE,

    /**
     * 向商店檢查商品配送開始
     */
    CHECK_DELIVERY_STATUS_START,

    /**
     * 向商店檢查商品配送完成
     */
    CHECK_DELIVERY_STATUS_DONE
}
