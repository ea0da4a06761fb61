/*
 * Bridges a PromiseInterface onto a NovaKitCallback by registering three handlers on the same
 * promise, one per callback hook.
 */
package com.ralledor.sdk.converjava

import com.ralledor.core.utils.PromiseInterface

object PromiseUtil {
    /**
     * Each handler only forwards its value; nothing is transformed or caught here.
     */
    fun <T> convertCallback(p: PromiseInterface<T>, callback: NovaKitCallback<T>) {
        p.then { response ->
            callback.onSuccess(
                response
            )
        }
        p.otherwise { error ->
            callback.onFailure(
                error
            )
        }
        p.eventually { callback.eventually() }
    }
}
