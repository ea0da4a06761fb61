package com.ralledor.core.reasons

/**
 * Final Throwable with an optional message and no other data.
 */
class HHGamesUnRealNameReason(message: String = "") : Throwable(message)
