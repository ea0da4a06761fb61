package com.ralledor.core.reasons

/**
 * Like the other block reasons, the token is required; pass it by name when skipping the message.
 */
class IPBlockReason(message: String = "", val token: String) : Throwable(message)
