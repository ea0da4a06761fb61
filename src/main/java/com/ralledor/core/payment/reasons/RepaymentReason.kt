package com.ralledor.core.payment.reasons

/**
 * Open subtype of PaymentBaseReason, so a catch on the base type also catches it.
 */
open class RepaymentReason(message: String = "", code: Int = 0) : PaymentBaseReason(message, code)
