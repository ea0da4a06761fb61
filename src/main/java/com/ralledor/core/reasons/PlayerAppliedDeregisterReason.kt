package com.ralledor.core.reasons

/**
 * Final Throwable holding just an optional message, with no code field.
 */
class PlayerAppliedDeregisterReason(message: String = "") : Throwable(message)
