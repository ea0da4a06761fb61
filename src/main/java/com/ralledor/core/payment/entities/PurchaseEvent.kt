package com.ralledor.core.payment.entities

/**
 * Purchase event for IAP.
 */
enum class PurchaseEvent {
    /**
     * Reordering these constants changes their ordinal values and comparison order.
     */
    PURCHASED,
    DELIVERED
}
