package com.ralledor.core.reasons

/**
 * Final Throwable carrying only an optional message and no other data.
 */
class PlayerAlreadyExistReason(message: String = "") : Throwable(message)
