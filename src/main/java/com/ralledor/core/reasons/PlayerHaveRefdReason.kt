package com.ralledor.core.reasons

/**
 * Final Throwable with an optional message and no code or token.
 */
class PlayerHaveRefdReason(message: String = "") : Throwable(message)
