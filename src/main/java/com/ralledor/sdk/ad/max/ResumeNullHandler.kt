package com.ralledor.sdk.ad.max

/**
 * The onCancellation handler for resume after a setup throw; it does nothing.
 */
internal object ResumeNullHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {}
}
