package com.ralledor.sdk.ad.admob

import kotlinx.coroutines.delay

/**
 * Polls every 50 ms with no timeout; if init never completes, the loop never ends.
 */
object PreloadAppOpenTask {
    suspend fun run(function: () -> Unit) {
        while (!Admob.isInitialized.get()) {
            delay(50L) // Wait for 50ms before checking again
        }
        function()
    }
}
