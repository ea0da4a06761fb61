package com.ralledor.core.reasons

/**
 * Final Throwable holding only an optional message and no other data.
 */
class NoResponseReason(message: String = "") : Throwable(message)
