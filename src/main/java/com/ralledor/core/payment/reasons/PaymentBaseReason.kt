/*
 * Open Throwable base with an optional message and an integer code defaulting to zero, extended by
 * this package's block and repayment reasons.
 */
package com.ralledor.core.payment.reasons

open class PaymentBaseReason(message: String = "", val code: Int = 0) : Throwable(message)
