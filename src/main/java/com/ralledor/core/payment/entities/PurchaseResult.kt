package com.ralledor.core.payment.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Represents the result of an In-App Purchase operation.
 *
 * @property orderId Unique identifier for the order.
 * @property purchaseStatus Current status of the purchase.
 * @property deliveryStatus Status of the product delivery.
 * @property purchaseId ID of the purchase.
 * @property productId The ID of the purchased product.
 */
@Serializable
data class PurchaseResult(
    /** Unique identifier for the order */
    var orderId: String,
) {
    /** Current status of the purchase */
    var purchaseStatus: PurchaseStatus = PurchaseStatus.PENDING
    /** Status of the product delivery */
    var deliveryStatus: DeliveryStatus = DeliveryStatus.PENDING
    /** ID of the purchase */
    var purchaseId: String = ""
    /** The ID of the purchased product */
    var productId: String = ""

    /**
     * Identity is orderId alone, so results for one order compare equal whatever their statuses or
     * IDs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseResult) return false

        return orderId == other.orderId
    }

    override fun hashCode(): Int {
        return orderId.hashCode()
    }

    /**
     * The default Json omits properties still at their defaults, so a fresh result prints only
     * orderId; PENDING statuses and empty IDs never appear.
     */
    override fun toString(): String {
        return Json.encodeToString(serializer(), this)
    }
}
