package com.ralledor.core

/** Prompt task priority: an earlier constant outranks a later one. */
enum class TaskPriority {
    FORCED, INTERACTION
}

enum class TaskState {
    PENDING, EXECUTING, FINISHED, CANCELED
}
