/*
 * Level-named helpers that hand a message and its arguments to the shared listener registry's
 * dispatch, casting what it passes to ConsoleLogger. The six dispatching helpers differ only in
 * which logger method they call; mtrace formats a string and sends nothing.
 */
package com.ralledor.core.logging

import com.ralledor.core.ConsoleLogger
import com.ralledor.core.DefaultsHolder
import com.ralledor.core.LogLevel
import com.ralledor.core.debug
import com.ralledor.core.error
import com.ralledor.core.fatal
import com.ralledor.core.info
import com.ralledor.core.notice
import com.ralledor.core.warning

fun merror(message: String, vararg args: Any?) {
    // The spread operator forwards the vararg as separate arguments rather than as one array
    // argument.
    DefaultsHolder.listenerRegistry.dispatch {
        (it as ConsoleLogger).error(message, *args)
    }
}

fun mfatal(message: String, vararg args: Any?) {
    DefaultsHolder.listenerRegistry.dispatch {
        (it as ConsoleLogger).fatal(message, *args)
    }
}

fun mwarning(message: String, vararg args: Any?) {
    DefaultsHolder.listenerRegistry.dispatch {
        (it as ConsoleLogger).warning(message, *args)
    }
}

fun mnotice(message: String, vararg args: Any?) {
    DefaultsHolder.listenerRegistry.dispatch {
        (it as ConsoleLogger).notice(message, *args)
    }
}

fun minfo(message: String, vararg args: Any?) {
    DefaultsHolder.listenerRegistry.dispatch {
        (it as ConsoleLogger).info(message, *args)
    }
}

fun mdebug(message: String, vararg args: Any?) {
    DefaultsHolder.listenerRegistry.dispatch {
        (it as ConsoleLogger).debug(message, *args)
    }
}

/**
 * Builds the message behind a fixed tag and the level in brackets, like "[tag][level] message",
 * and returns it without logging.
 */
fun mtrace(level: LogLevel, message: String, vararg args: Any?): String {
    return "[NovaKit][$level] $message"
}
