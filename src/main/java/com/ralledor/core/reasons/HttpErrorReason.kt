package com.ralledor.core.reasons

/**
 * Throwable recording an integer status code, with an optional message and an optional response
 * body.
 */
class HttpErrorReason(val statusCode: Int, message: String = "", val body: String = "")
    : Throwable(message)
