/*
 * Classifies a verification result code string as SUCCESS, COULD_RETRY or FAILED.
 */
package com.ralledor.core.payment.entities

enum class VerifyStatus {
    SUCCESS,
    FAILED,
    COULD_RETRY;
    companion object {
        val successCodes = listOf("200", "1000000", "1000002")
        val couldRetryCodes = listOf("1000100")

        /**
         * Only exact string matches count, so "1000100" gives COULD_RETRY and any unlisted code
         * gives FAILED.
         */
        fun getEnumByValue(needle: String): VerifyStatus = when{
            successCodes.contains(needle) -> SUCCESS
            couldRetryCodes.contains(needle) -> COULD_RETRY
            else -> FAILED
        }
    }
}
