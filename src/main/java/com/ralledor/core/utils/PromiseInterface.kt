package com.ralledor.core.utils

/**
 * A value that arrives later, or an error. It settles once; callbacks added after that run at
 * once, on the caller's thread, and the others run on the thread that settles it.
 */
interface PromiseInterface<out T> : Rejectable {
    val state: PromiseState

    /** The value once fulfilled; null while pending or after a rejection. */
    val result: T?

    fun resolve(value: @UnsafeVariance T)

    /** Runs body on the value; its result resolves the returned promise, a throw rejects it. */
    fun <R> then(body: Rejectable.(T) -> R): PromiseInterface<R>

    /** Runs body on the error; the returned promise then settles as this one did. */
    fun otherwise(body: PromiseInterface<T>.(Throwable) -> Unit): PromiseInterface<T>

    /** Runs onResolve on either outcome; the returned promise then settles as this one did. */
    fun eventually(onResolve: () -> Unit): PromiseInterface<T>

    /** Settles target as this promise settles, and returns target. */
    fun <R> takeDelegation(target: PromiseInterface<R>): PromiseInterface<R>
}

@JvmName("thenPair")
fun <T, R> PromiseInterface<T>.then(body: (Rejectable, T) -> R): PromiseInterface<R> =
    then<R> { value -> body(this, value) }

@JvmName("otherwisePair")
fun <T> PromiseInterface<T>.otherwise(body: (PromiseInterface<T>, Throwable) -> Unit): PromiseInterface<T> =
    otherwise { error -> body(this, error) }
