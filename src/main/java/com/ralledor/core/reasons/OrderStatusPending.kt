package com.ralledor.core.reasons

/**
 * Plain Throwable, not a PaymentBaseReason subtype, yet with its own integer code defaulting to
 * zero.
 */
class OrderStatusPending(message: String = "", val code: Int = 0) : Throwable(message)
