package com.ralledor.core.reasons

/**
 * Final Throwable carrying an optional message and no extra fields at all.
 */
class PlayerTokenInvalidReason(message: String = "") : Throwable(message)
