package com.ralledor.core.reasons

/**
 * Open base with a message and an integer code; a class with the same name also exists in the
 * payment reasons package.
 */
open class PaymentBaseReason(message: String = "", val code: Int = 0) : Throwable(message)
