package com.ralledor.core.reasons

/**
 * A Throwable that represents a user that does not exist.
 *
 * This is used to indicate a user that does not exist.
 */
class UserNotExistReason(message: String = "") : Throwable(message)
