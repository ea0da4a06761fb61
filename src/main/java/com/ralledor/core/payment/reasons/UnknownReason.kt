package com.ralledor.core.payment.reasons

/**
 * Open Throwable carrying only an optional message; subclasses may add fields.
 */
open class UnknownReason(message: String = "") : Throwable(message)
