package com.ralledor.core.reasons

/**
 * Needs a token, which follows the defaulted message and so must be named when the message is
 * omitted.
 */
class PlayerBlockReason(message: String = "", val token: String) : Throwable(message)
