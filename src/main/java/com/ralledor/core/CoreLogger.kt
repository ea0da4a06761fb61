@file:JvmName("CoreLogger")

package com.ralledor.core

import java.util.Arrays

/**
 * Log a debug [message]; [args] are not formatted into it.
 */
fun Logger.debug(message: String, vararg args: Any?) =
    log(LogLevel.DEBUG, message, *args)

/**
 * Prints [message] tagged with its [level]. Messages below [LogLevel.INFO]
 * are only printed in sandbox mode.
 */
fun Logger.log(level: LogLevel, message: String, vararg args: Any?) {
    // Sandbox prints DEBUG and above, otherwise INFO and above. A suppressed message reaches
    // neither log2 nor stdout.
    if (level < if (SdkGlobals.sandbox) LogLevel.DEBUG else LogLevel.INFO) return

    // The trace record is written before the console line.
    log2(LogTraceInfo(level, message))
    val line = "[NovaCore][$level] $message"
    println(line)
}

/**
 * Log an error [message]; [args] are not formatted into it.
 */
fun Logger.error(message: String, vararg args: Any?) =
    log(LogLevel.ERROR, message, *args)


/**
 * Log a fatal [message]; [args] are not formatted into it.
 */
fun Logger.fatal(message: String, vararg args: Any?) =
    log(LogLevel.FATAL, message, *args)


/**
 * Log an information [message]; [args] are not formatted into it.
 */
fun Logger.info(message: String, vararg args: Any?) =
    log(LogLevel.INFO, message, *args)


/**
 * Log a notice [message]; [args] are not formatted into it.
 */
fun Logger.notice(message: String, vararg args: Any?) =
    log(LogLevel.NOTICE, message, *args)


/**
 * Log a warning [message]; [args] are not formatted into it.
 */
fun Logger.warning(message: String, vararg args: Any?) =
    log(LogLevel.WARNING, message, *args)
