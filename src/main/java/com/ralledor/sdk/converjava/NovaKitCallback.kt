/*
 * Callback contract with separate success, failure and completion hooks, fed from a promise by
 * PromiseUtil.
 */
package com.ralledor.sdk.converjava

interface NovaKitCallback<T> {
    fun onSuccess(t: T)
    fun onFailure(e: Throwable)
    fun eventually()
}
