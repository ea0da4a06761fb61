/*
 * Wraps a named, prioritized callback whose state starts as PENDING.
 */
package com.ralledor.core

class DeferredTask(
    val name: String,
    val level: TaskPriority,
    val run: () -> Any?
) {
    var state: TaskState = TaskState.PENDING
}
