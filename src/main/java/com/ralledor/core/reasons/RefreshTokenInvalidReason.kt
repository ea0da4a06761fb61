package com.ralledor.core.reasons

/**
 * A Throwable that represents an invalid refresh token.
 *
 * This is used to indicate an invalid refresh token.
 */
class RefreshTokenInvalidReason(message: String = "") : Throwable(message)
