package com.ralledor.core.reasons

/**
 * A Throwable that represents a non-identical UUID.
 *
 * This is used to indicate a non-identical UUID.
 */
class UuidNonidenticalReason(message: String = "") : Throwable(message)
