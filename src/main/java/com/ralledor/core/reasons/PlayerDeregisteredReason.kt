package com.ralledor.core.reasons

/**
 * Final Throwable with an optional message and no additional fields at all.
 */
class PlayerDeregisteredReason(message: String = "") : Throwable(message)
