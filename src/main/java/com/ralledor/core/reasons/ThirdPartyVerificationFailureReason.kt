package com.ralledor.core.reasons

/**
 * A Throwable that represents a third-party verification failure.
 *
 * This is used to indicate a third-party verification failure.
 */
class ThirdPartyVerificationFailureReason(message: String = "") : Throwable(message)
