package com.ralledor.core.utils

/**
 * The receiver of promise callbacks: rejecting it rejects the promise the callback feeds.
 */
interface Rejectable {
    fun reject(reason: Throwable)
}
