package com.ralledor.core.payment.entities

/**
 * Mirrors PaymentProcessToastType entry for entry. Each *_OLD value is the older prompt for the
 * entry just before it.
 */
enum class ProcessToastType {
    /**
     * 擁有商品尚未完成訂單，繼續處理中
     */
    FIND_UNCOMPLETED_ORDER,

    /**
     * 商品處於 pending 狀態，需要往前一步
     */
    PURCHASED_STATUS_PENDING,

    /**
     * 商品處於 pending 狀態，往前一部前舊有提示
     */
    PURCHASED_STATUS_PENDING_OLD,

    /**
     * 訂單 ack 失敗
     */
    ACKNOWLEDGED_FAILED,

    /**
     * 訂單 ack 失敗前舊有提示
     */
    ACKNOWLEDGED_FAILED_OLD,

    /**
     * 訂單驗證失敗
     */
    VERIFY_FAILED,

    /**
     * 訂單驗證失敗前舊有提示
     */
    VERIFY_FAILED_OLD,

    /**
     * 訂單 consume 成功，繼續下一步
     */
    CONSUME_SUCCESS_CONTINUE,

    /**
     * 訂單 consume 失敗需連繫客服
     */
    CONSUME_FAILED_CONNECT_CUSTOMER
}
