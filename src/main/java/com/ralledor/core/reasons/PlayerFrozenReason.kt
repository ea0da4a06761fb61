package com.ralledor.core.reasons

/**
 * Final Throwable carrying only an optional message; it cannot be subclassed.
 */
class PlayerFrozenReason(message: String = "") : Throwable(message)
