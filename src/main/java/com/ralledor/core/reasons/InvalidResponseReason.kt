package com.ralledor.core.reasons

/**
 * Throwable whose message defaults to "Invalid response" when none is given.
 */
class InvalidResponseReason(message: String = "Invalid response") : Throwable(message)
