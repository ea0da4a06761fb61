/*
 * Single-method generic callback that delivers one response value of type T.
 */
package com.ralledor.sdk.converjava

interface Listener<T> {
    fun onCallback(response: T)
}
