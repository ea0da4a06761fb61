package com.ralledor.core.reasons

/**
 * Final Throwable holding only an optional message and no other data.
 */
class PlayerHaveSubsReason(message: String = "") : Throwable(message)
