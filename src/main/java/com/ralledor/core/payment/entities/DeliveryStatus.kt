/*
 * Maps delivery result strings to one of three statuses.
 */
package com.ralledor.core.payment.entities

enum class DeliveryStatus(val value: String) {
    SUCCESS(value = "SUCCESS"),
    PENDING(value = "PENDING"),
    FAILED(value = "FAILED");

    companion object {
        val successCodes = listOf("send_ok", "ok")
        val failureCodes = listOf("send_cancel", "send_failed", "failed", "cancel")

        /**
         * The code lists match case-sensitively first, then the enum values match after
         * uppercasing. "ok" gives SUCCESS, "pending" gives PENDING, and "OK" falls through to
         * PENDING.
         */
        fun getEnumByValue(needle: String): DeliveryStatus {
            if (successCodes.contains(needle)) return SUCCESS
            if (failureCodes.contains(needle)) return FAILED
            for (entry in DeliveryStatus.entries) {
                if (entry.value == needle.uppercase()) {
                    return entry
                }
            }
            return PENDING
        }
    }
}
