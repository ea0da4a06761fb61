/*
 * Implements a promise that settles once, guarded by a private lock. While it is pending,
 * callbacks queue in a list. Settling stores the value or error, changes the state, and then runs
 * the queued callbacks outside the lock on the settling thread. Each call to then, otherwise or
 * eventually registers a callback that feeds a fresh Promise, adding one link to the chain. await
 * blocks only through the optional waitable.
 */
package com.ralledor.core.utils

open class Promise<T>(private val waitable: Waitable? = null) : Waitable(), PromiseInterface<T> {

    private val lock = Any()
    private var value: T? = null
    private var error: Throwable? = null
    private val callbacks = mutableListOf<() -> Unit>()

    @Volatile
    final override var state: PromiseState = PromiseState.PENDING
        private set

    override val result: T? get() = value

    override fun resolve(value: T) {
        settle(PromiseState.FULFILLED, value, null)
    }

    override fun reject(reason: Throwable) {
        settle(PromiseState.REJECTED, null, reason)
    }

    private fun settle(newState: PromiseState, newValue: T?, newError: Throwable?) {
        val toRun: List<() -> Unit>
        synchronized(lock) {
            // A second resolve or reject, including one racing the first, is ignored here without
            // error.
            if (state != PromiseState.PENDING) return
            value = newValue
            error = newError
            state = newState
            // Callbacks are copied and cleared under the lock but run after it is released, so a
            // callback can chain onto this promise or settle others without holding this lock.
            toRun = callbacks.toList()
            callbacks.clear()
        }
        toRun.forEach { it() }
    }

    /** Runs callback once this promise has settled: now if it already has. */
    private fun onSettled(callback: () -> Unit) {
        synchronized(lock) {
            if (state == PromiseState.PENDING) {
                callbacks.add(callback)
                return
            }
        }
        callback()
    }

    @Suppress("UNCHECKED_CAST")
    private fun forwardTo(target: PromiseInterface<*>) {
        // Only called once settled, so any state other than FULFILLED is REJECTED and error is
        // set.
        if (state == PromiseState.FULFILLED) {
            (target as PromiseInterface<Any?>).resolve(value)
        } else {
            target.reject(error!!)
        }
    }

    override fun <R> then(body: Rejectable.(T) -> R): PromiseInterface<R> {
        val next = Promise<R>()
        onSettled {
            if (state == PromiseState.FULFILLED) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val result = next.body(value as T)
                    next.resolve(result)
                } catch (e: Throwable) {
                    next.reject(e)
                }
            } else {
                next.reject(error!!)
            }
        }
        return next
    }

    override fun otherwise(body: PromiseInterface<T>.(Throwable) -> Unit): PromiseInterface<T> {
        val next = Promise<T>()
        onSettled {
            if (state == PromiseState.REJECTED) {
                try {
                    next.body(error!!)
                } catch (e: Throwable) {
                    next.reject(e)
                }
            }
            // After a body that rejected or threw, next is already settled and this forward does
            // nothing; otherwise next copies this promise's outcome.
            forwardTo(next)
        }
        return next
    }

    override fun eventually(onResolve: () -> Unit): PromiseInterface<T> {
        val next = Promise<T>()
        onSettled {
            try {
                onResolve()
            } catch (e: Throwable) {
                next.reject(e)
            }
            // A throwing onResolve wins: next is rejected first, so the forwarded outcome is
            // ignored.
            forwardTo(next)
        }
        return next
    }

    override fun <R> takeDelegation(target: PromiseInterface<R>): PromiseInterface<R> {
        onSettled { forwardTo(target) }
        return target
    }

    override fun await() {
        // Without a waitable this returns at once, even while the promise is still pending.
        waitable?.await()
    }

    companion object {
        @JvmStatic
        fun <T> resolvedPromise(value: T): Promise<T> = Promise<T>().also { it.resolve(value) }

        @JvmStatic
        fun <T> rejectedPromise(e: Throwable): Promise<T> = Promise<T>().also { it.reject(e) }
    }
}
