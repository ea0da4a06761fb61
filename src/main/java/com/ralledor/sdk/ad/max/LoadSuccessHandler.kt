/*
 * Cancellation handler for loadOnce's resume with a loaded ad; it does nothing.
 */
package com.ralledor.sdk.ad.max

internal object LoadSuccessHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {}
}
