/*
 * Open Error, not Exception, carrying a message and an integer code defaulting to zero.
 */
package com.ralledor.core.payment.reasons

open class InvalidPayTypeError(override val message: String, open val code: Int = 0) : Error(message)
