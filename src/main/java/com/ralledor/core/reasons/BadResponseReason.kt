package com.ralledor.core.reasons

/**
 * Final Throwable holding just an optional message and nothing else.
 */
class BadResponseReason(message: String = "") : Throwable(message)
