package com.ralledor.core.payment.reasons

/**
 * Open Throwable holding an optional message, with no code or extra fields.
 */
open class VerifyOrderFailReason(message: String = "") : Throwable(message)
