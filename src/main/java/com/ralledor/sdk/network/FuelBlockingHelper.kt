package com.ralledor.sdk.network

import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.ralledor.core.utils.Waitable

/**
 * Name: FuelBlockingHelper
 * Description: A helper class that enables blocking, join waiting on Fuel request
 */
class FuelBlockingHelper(private val request: CancellableRequest) : Waitable() {
    /**
     * Blocks the calling thread until the wrapped Fuel request has finished.
     */
    override fun await() {
        request.join()

    }
}
