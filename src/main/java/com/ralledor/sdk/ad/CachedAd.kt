/*
 * Holds a loaded ad, its boot-relative load time, and callback flag.
 */
package com.ralledor.sdk.ad

import android.os.SystemClock

data class CachedAd<T>(
    val ad: T,
    val loadedAt: Long = SystemClock.elapsedRealtime(),
    var callbacksAttached: Boolean = false
)
