package com.ralledor.core.reasons

/**
 * A Throwable that represents a user cancellation.
 *
 * This is used to indicate a user cancellation.
 */
class UserCancelledReason : Throwable()
