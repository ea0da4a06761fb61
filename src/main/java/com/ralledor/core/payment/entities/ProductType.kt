package com.ralledor.core.payment.entities

import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Enum representing the type of product for IAP.
 */
@Serializable
enum class ProductType(var value: String) {
    /** One-time purchase product */
    CONSUMABLE("consumable"),
    /** Subscription product */
    RSS("rss")
    ;

    companion object {
        /**
         * Never throws: empty or unmatched input falls back to CONSUMABLE. Input is lowercased
         * with Locale.ROOT, so "RSS" maps to RSS.
         */
        fun getEnumByValue(needle: String): ProductType {
            if (needle.isEmpty()) return CONSUMABLE
            for (value in ProductType.entries) {
                if (value.value == needle.lowercase(Locale.ROOT)) return value
            }

            return CONSUMABLE
        }
    }
}
