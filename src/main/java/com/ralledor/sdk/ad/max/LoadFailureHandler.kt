/*
 * Cancellation handler for loadOnce's resume after a failed load; it does nothing.
 */
package com.ralledor.sdk.ad.max

internal object LoadFailureHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {}
}
