package com.ralledor.core.reasons

/**
 * Final Throwable with an optional message and no code or extra fields.
 */
class PaymentAntiIndulgedReason(message: String = "") : Throwable(message)
