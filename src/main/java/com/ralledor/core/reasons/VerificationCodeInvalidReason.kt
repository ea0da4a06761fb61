package com.ralledor.core.reasons

/**
 * A Throwable that represents an invalid verification code.
 *
 * This is used to indicate an invalid verification code.
 */
class VerificationCodeInvalidReason(message: String = "") : Throwable(message)
