/*
 * Runs enqueued tasks strictly one at a time: execute starts the chain, and each task calls next
 * only after its result resolves its own promise. Any failure rejects the failing task, every task
 * still queued and the shared execution promise.
 */
package com.ralledor.core.tasking

import com.ralledor.core.PromiseCallbacks
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface

/**
 * Runs queued tasks one after another once [execute] is called.
 * A failing task rejects its own promise, every task still queued and the execution promise.
 */
class SequentialTaskQueue {
    private val queue = mutableListOf<PromiseCallbacks>()
    private val executionPromise = Promise<Unit>()
    private var started = false

    fun failRest(reason: Throwable) {
        queue.forEach { task ->
            task.fail(reason)
        }
        queue.clear()
        executionPromise.reject(reason)
    }

    private fun next() {
        // With no tasks left the run is complete, so calling execute on an empty queue resolves at
        // once.
        if (queue.isEmpty()) {
            executionPromise.resolve(Unit)
            return
        }

        val m = queue.first()
        // The task is removed before running, so failRest never fails it a second time.
        queue.removeAt(0)

        try {
            m.run()
        } catch (e: Throwable) {
            m.fail(e)
            failRest(e)
        }
    }

    fun <T> addAsyncTask(task: () -> PromiseInterface<T>): PromiseInterface<T> {
        val promise = Promise<T>()
        queue.add(PromiseCallbacks({
            task().then { result ->
                promise.resolve(result)
                // Advancing only inside then keeps the next task waiting for this async result.
                next()
            }.otherwise { error ->
                promise.reject(error)
                failRest(error)
            }
        }, { error ->
            promise.reject(error)
        }))
        return promise
    }

    fun <T> addTask(task: () -> T): Promise<T> {
        val promise = Promise<T>()
        queue.add(PromiseCallbacks({
            val result = task()
            promise.resolve(result)
            next()
        }, { error ->
            promise.reject(error)
        }))
        return promise
    }

    fun execute(): PromiseInterface<Unit> {
        // A second start would call next again and run two chains side by side.
        if (started) throw IllegalStateException("Queue is already started")
        started = true
        next()
        return executionPromise
    }
}
