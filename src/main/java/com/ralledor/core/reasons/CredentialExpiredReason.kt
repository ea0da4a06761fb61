package com.ralledor.core.reasons

/**
 * Final Throwable with an optional message and no extra fields.
 */
class CredentialExpiredReason(message: String = "") : Throwable(message)
