package com.ralledor.core.reasons

/**
 * Final Throwable carrying only an optional message and no other fields.
 */
class NetworkErrorReason(message: String = "") : Throwable(message)
