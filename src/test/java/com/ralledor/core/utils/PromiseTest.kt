/*
 * Exercises Promise's settle-once rules and its callback chaining. Callbacks added after settling
 * run at once, and later resolve or reject calls are ignored. A throw inside then rejects the
 * promise that then returns, and eventually runs on either outcome and passes the value on.
 * takeDelegation forwards a source's outcome to a target. Each result is asserted right after the
 * call that settles it, so the callbacks run synchronously.
 */
package com.ralledor.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

class PromiseTest {

    @Test
    fun callbacksAddedAfterSettlingRunAtOnce() {
        val seen = mutableListOf<Any>()
        // The promise is already fulfilled, so then runs its callback before returning.
        Promise.resolvedPromise(3).then { v -> seen += v }
        Promise.rejectedPromise<Int>(IllegalStateException("x")).otherwise { e -> seen += e.message!! }
        assertEquals(listOf<Any>(3, "x"), seen)
    }

    @Test
    fun settlesOnceAndRunsEachCallbackOnce() {
        val p = Promise<Int>()
        var calls = 0
        p.then { calls++ }
        p.resolve(1)
        // The second resolve and the reject after it are ignored, so the state stays FULFILLED
        // with value 1.
        p.resolve(2)
        p.reject(Throwable("late"))
        var value = 0
        // This callback is added after settling, so it runs at once with the first value.
        p.then { v -> value = v }
        assertEquals(PromiseState.FULFILLED, p.state)
        assertEquals(1, calls)
        assertEquals(1, value)
    }

    @Test
    fun aThrowInThenRejectsTheNextPromise() {
        val p = Promise<Int>()
        val err = IllegalArgumentException("bad")
        var laterRan = false
        var caught: Throwable? = null
        var finallyRan = 0
        // The throw rejects the promise this then returns. The next then is skipped, otherwise
        // receives the same exception object, and eventually runs once.
        val end = p.then<Int> { throw err }
            .then { laterRan = true }
            .otherwise { e -> caught = e }
            .eventually { finallyRan++ }
        p.resolve(1)
        assertFalse(laterRan)
        assertSame(err, caught)
        assertEquals(1, finallyRan)
        // Handling the error in otherwise does not make the chain fulfilled: the promise after
        // eventually is still REJECTED.
        assertEquals(PromiseState.REJECTED, end.state)
    }

    @Test
    fun valuesAndRejectionsPassThroughEveryForm() {
        var out = ""
        // eventually runs first and appends e. It then passes the value 42 (2 times 21) on to the
        // next then, giving e42.
        Promise.resolvedPromise(2).then { v -> v * 21 }.eventually { out += "e" }.then { v -> out += v }
        assertEquals("e42", out)

        // The callback's receiver, or first parameter, rejects the promise that then returns.
        var msg = ""
        Promise.resolvedPromise("a").then { r, v -> r.reject(IllegalStateException(v)) }
            .otherwise { _, e -> msg = e.message!! }
        Promise.resolvedPromise("b").then { v -> reject(IllegalStateException(v)) }
            .otherwise { e -> msg += e.message }
        // Both rejections reach their otherwise callbacks in order, giving ab.
        assertEquals("ab", msg)
    }

    @Test
    fun takeDelegationSettlesTheTargetAsTheSourceSettles() {
        val source = Promise<Any?>()
        val target = Promise<String>()
        // takeDelegation returns its argument, and the target stays pending until the source
        // settles.
        assertSame(target, source.takeDelegation(target))
        assertEquals(PromiseState.PENDING, target.state)
        source.resolve("v")
        var value = ""
        target.then { v -> value = v }
        assertEquals("v", value)

        val err = Throwable("no")
        // A source that is already rejected settles the target at once with the same error object,
        // even though the target's value type differs.
        val rejected = Promise.rejectedPromise<Unit>(err).takeDelegation(Promise<Int>())
        var caught: Throwable? = null
        rejected.otherwise { e -> caught = e }
        assertSame(err, caught)
    }
}
