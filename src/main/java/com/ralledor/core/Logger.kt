package com.ralledor.core

/**
 * A receiver of log lines (the CoreLogger functions); log2 takes each line's trace record.
 */
interface Logger {
    fun log2(info: LogTraceInfo)
}

/** Ordered from least to most severe. */
enum class LogLevel {
    DEBUG, INFO, NOTICE, WARNING, ERROR, FATAL
}

/** Prints the message whatever the sandbox setting. */
fun mdirectPrint(level: LogLevel, message: String) {
    println("[NovaCore-DirectPrint][$level] $message")
}
