/*
 * Maps a raw purchase status string to a PurchaseStatus, checking the fixed code lists first, then
 * the enum names, and defaulting to PENDING.
 */
package com.ralledor.core.payment.entities

enum class PurchaseStatus(val status: String) {
    PURCHASED("PURCHASED"),
    CANCELLED("CANCELLED"),
    FAILED("FAILED"),
    PENDING("PENDING"),
    OTHER("OTHER"),;

    companion object {
        val successCodes = listOf("settled")
        val failureCodes = listOf("refund")
        val cancelCodes = listOf("cancel")

        fun getEnumByValue(needle: String): PurchaseStatus {
            if (successCodes.contains(needle)) return PURCHASED
            if (failureCodes.contains(needle)) return FAILED
            if (cancelCodes.contains(needle)) return CANCELLED

            // Code lists match case-sensitively but enum names match case-insensitively, so
            // "purchased" gives PURCHASED, while "Settled" or any unknown string falls through to
            // PENDING.
            for (item in entries) {
                if (item.status == needle.uppercase()) {
                    return item
                }
            }
            return PENDING
        }
    }
}
