package com.ralledor.core.reasons

/**
 * Extends the payment package's PaymentBaseReason, not this package's, so a catch on this
 * package's base type misses it.
 */
open class PaymentBlockReason(message: String = "", code: Int = 0)
    : com.ralledor.core.payment.reasons.PaymentBaseReason(message, code)
