/*
 * Open Throwable subclass carrying only an optional message and no other data.
 */
package com.ralledor.core.payment.reasons

open class CheckDeliveryResultFailReason(message: String = "") : Throwable(message)
