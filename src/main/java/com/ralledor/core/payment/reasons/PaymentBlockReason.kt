package com.ralledor.core.payment.reasons

/**
 * Open subtype of this package's PaymentBaseReason, passing the message and code straight through.
 */
open class PaymentBlockReason(message: String = "", code: Int = 0) : PaymentBaseReason(message, code)
