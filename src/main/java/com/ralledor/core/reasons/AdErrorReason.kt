package com.ralledor.core.reasons

/**
 * Final Throwable carrying a required error type string alongside an optional message.
 */
class AdErrorReason(val errorType: String, message: String = "") : Throwable(message)
