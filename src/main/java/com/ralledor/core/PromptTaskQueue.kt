/*
 * Runs promise-returning tasks one at a time by priority. blockQueue holds waiting tasks, and
 * executingQueue holds the tasks picked to run, with the head being the one started. execute
 * queues a task and, when idle or after a preemption, calls matchExecuteTask. When a task's
 * promise settles, the task is marked FINISHED, removed, and matching continues, so the queue only
 * advances as tasks settle.
 */
package com.ralledor.core

import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.Rejectable

class PromptTaskQueue {
    /**
     * Set from the first execute until both queues drain. While it is set, execute only queues the
     * task.
     */
    private var executing = false
    /**
     * Set on preemption so that the next execute restarts matching even though executing is true.
     */
    private var forceDone = false
    private var currentTask: DeferredTask? = null
    private val blockQueue = ArrayList<DeferredTask>()
    private val executingQueue = ArrayList<DeferredTask>()

    fun addAsyncTask(name: String, level: TaskPriority, task: () -> PromiseInterface<*>): Promise<Any?> {
        val result = Promise<Any?>()
        val orderedName = "$name-${System.currentTimeMillis()}"
        val nextTask = DeferredTask(orderedName, level, run ={ runTask(task, result,this) })

        val current = currentTask
        if (current != null) {
            mdebug("PromptTaskQueue -> addAsyncTask  -》 nextTask：(${orderedName}, ${level.toString()}, ${nextTask.state.toString()}) -> currentTask:(${current.name},${current.level.toString()},${current.state})")
            // A lower level preempts the current task. The new task goes to the front, and the old
            // one stays behind it in the EXECUTING state.
            if (level < current.level) {
                executingQueue.add(0, nextTask)
                forceDone = true
                return result
            }
            mdebug("PromptTaskQueue -> addAsyncTask  -> blockQueue.isNotEmpty(): ${blockQueue.isNotEmpty()}")
            val target = if (!blockQueue.isNullOrEmpty()) {
                val blockFirst = blockQueue.first()
                mdebug("PromptTaskQueue -> addAsyncTask  -> blockFirst: (${blockFirst.name},${blockFirst.level},${blockFirst.state})")
                // A level lower than the waiting head runs after the tasks already in
                // executingQueue but before anything still in blockQueue.
                if (level < blockFirst.level) executingQueue else blockQueue
            } else {
                blockQueue
            }
            target.add(nextTask)
        } else {
            blockQueue.add(nextTask)
        }

        return result
    }

    fun execute(name: String, level: TaskPriority, task: () -> PromiseInterface<*>): Promise<Any?> {
        val result = Promise<Any?>()
        // Callers get this separate promise, tied to the queued task's promise through
        // takeDelegation.
        addAsyncTask(name, level, task).takeDelegation(result)
        mdebug("PromptTaskQueue -> execute -> isExecuting=$executing -> isForceDone=$forceDone")
        if (!executing || forceDone) {
            forceDone = false
            executing = true
            matchExecuteTask()
        }
        return result
    }

    /**
     * A task already running still marks itself FINISHED later. With executingQueue empty,
     * finishCurrentTask then finds nothing and the queue stays idle.
     */
    fun reset() {
        executing = false
        forceDone = false
        currentTask = null
        this.blockQueue.clear()
        this.executingQueue.clear()
    }

    private fun runTask(task: () -> PromiseInterface<*>,promise: Promise<Any?>, queue: PromptTaskQueue) {
        // Captured now because startTask has just set currentTask to this task, and currentTask
        // may point elsewhere by the time the task settles.
        val owner = queue.currentTask
        val pending = try {
            task()
        } catch (err: Throwable) {
            promise.reject(err)
            // Rethrowing lets the catch in startTask drop the task and move on.
            throw err
        }
        pending.then { value ->
            resolvePromise(promise, this, value)
        }.otherwise { error ->
            rejectPromise(promise, this, error)
        }.eventually {
            // Marking the task FINISHED is what lets finishCurrentTask find and remove it.
            owner?.state = TaskState.FINISHED
            finishCurrentTask(queue)
        }
    }

    private fun resolvePromise(promise: Promise<Any?>, rejectable: Rejectable,result: Any?) {
        promise.resolve(result)
    }

    private fun rejectPromise(promise: Promise<Any?>, rejectable: PromiseInterface<*>,result: Throwable) {
        promise.reject(result)
    }

    /**
     * Removes the task that just finished from executingQueue, if it is still queued.
     */
    private fun finishCurrentTask(queue: PromptTaskQueue) {
        val finished = queue.executingQueue.indexOfFirst { it.state == TaskState.FINISHED }
        // When nothing is FINISHED, currentTask stays set and nothing new starts.
        if (finished < 0) return
        queue.executingQueue.removeAt(finished)
        queue.currentTask = null
        queue.matchExecuteTask()
    }

    fun startTask(task: DeferredTask){
        currentTask = task
        // A preempted task reached again is already EXECUTING, so only currentTask moves back to
        // it.
        when (task.state) {
            // Already running: its own completion moves the queue on.
            TaskState.EXECUTING -> {}

            TaskState.PENDING -> {
                try {
                    currentTask!!.state = TaskState.EXECUTING
                    currentTask!!.run.invoke()
                } catch (err: Throwable) {
                    executingQueue.removeAt(0)
                    currentTask = null
                    matchExecuteTask()
                }
            }

            TaskState.CANCELED,
            TaskState.FINISHED -> {
                // Assumes task is the executingQueue head, which holds for every call made from
                // matchExecuteTask.
                executingQueue.removeAt(0)
                currentTask = null
                matchExecuteTask()
            }
        }
    }

    fun matchExecuteTask() {
        mdebug("PromptTaskQueue -> matchExecuteTask -> executingQueue.isNotEmpty():${executingQueue.isNotEmpty()}")
        if (executingQueue.isNotEmpty()) {
            startTask(executingQueue.first())
        } else {
            mdebug("PromptTaskQueue -> matchExecuteTask -> blockQueue.isNotEmpty():${blockQueue.isNotEmpty()}")
            if (blockQueue.isNotEmpty()) {
                val executeTask = blockQueue.first()
                mdebug("PromptTaskQueue -> matchExecuteTask -> executeTask:(${executeTask.name}, ${executeTask.level}, ${executeTask.state}))")
                executingQueue.add(executeTask)
                blockQueue.removeAt(0)
                startTask(executeTask)
            } else {
                // Clearing executing lets the next execute start matching again.
                currentTask = null
                executing = false
            }
        }

    }
}
