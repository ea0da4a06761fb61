/*
 * Lets a caller block on an in-flight Fuel request: await joins it until it finishes.
 */
package com.ralledor.core.network

import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.ralledor.core.utils.Waitable

class FuelBlockingHelper(private var request: CancellableRequest): Waitable(){
    override fun await() {
        request.join()
    }
}
