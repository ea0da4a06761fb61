/*
 * Holds a store product's display and price details, with equality, hashing and text form all
 * keyed on productId alone, so the other mutable fields can change without affecting set or map
 * lookups.
 */
package com.ralledor.core.payment.entities

import kotlinx.serialization.Serializable

const val SUBS_PRODUCT_ID_PREFIX1 = "subs"
const val SUBS_PRODUCT_ID_PREFIX2 = "rss"

@Serializable
data class ProductInfo(
    var productId: String,
) {

    var description: String = ""
    var title: String = ""
    var price: String = ""
    var amount: Double = 0.0
    var currency: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductInfo) return false

        return productId == other.productId
    }

    override fun hashCode(): Int {
        return productId.hashCode()
    }

    override fun toString(): String {
        return "ProductInfo(productId=$productId)"
    }

    /**
     * Only the prefix counts: "rss_monthly" and "subscription" match, while "pro_subs" does not.
     */
    fun isSubs(): Boolean {
        return productId.startsWith(SUBS_PRODUCT_ID_PREFIX1) ||
                productId.startsWith(SUBS_PRODUCT_ID_PREFIX2)
    }
}
