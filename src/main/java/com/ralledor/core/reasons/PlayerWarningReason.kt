package com.ralledor.core.reasons

/**
 * A Throwable that represents a player's warning.
 *
 * This is used to indicate a player's warning.
 */
class PlayerWarningReason(message: String = "") : Throwable(message)
