package com.ralledor.core.reasons

/**
 * Final Throwable carrying only an optional message; it cannot be subclassed.
 */
class CredentialMismatchReason(message: String = "") : Throwable(message)
