package com.ralledor.core.reasons

/**
 * Takes no constructor parameters, so its message is always null.
 */
class NoLoginHistoryReason : Throwable()
