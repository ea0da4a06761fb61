package com.ralledor.core.logging

import com.ralledor.core.CoreLogger
import com.ralledor.core.ConsoleLogger
import com.ralledor.core.DefaultsHolder
import com.ralledor.core.LogLevel2

/**
 * The dispatched value is cast to ConsoleLogger; any other type makes the cast throw
 * ClassCastException.
 */
fun merror(message: String, vararg args: Any?) {
    DefaultsHolder.registry.dispatch {
        CoreLogger.error(message, *args, it = it as ConsoleLogger)
    }
}

fun mfatal(message: String, vararg args: Any?) {
    DefaultsHolder.registry.dispatch {
        CoreLogger.fatal(message, *args, it = it as ConsoleLogger)
    }
}

fun mwarning(message: String, vararg args: Any?) {
    DefaultsHolder.registry.dispatch {
        CoreLogger.warning(message, *args, it = it as ConsoleLogger)
    }
}

fun mnotice(message: String, vararg args: Any?) {
    DefaultsHolder.registry.dispatch {
        CoreLogger.notice(message, *args, it = it as ConsoleLogger)
    }
}

fun minfo(message: String, vararg args: Any?) {
    DefaultsHolder.registry.dispatch {
        CoreLogger.info(message, *args, it = it as ConsoleLogger)
    }
}

fun mdebug(message: String, vararg args: Any?) {
    DefaultsHolder.registry.dispatch {
        CoreLogger.debug(message, *args, it = it as ConsoleLogger)
    }
}

/**
 * Only builds the line, e.g. a level printing as INFO and "hi" give "[NovaKit][INFO] hi"; nothing
 * is logged.
 */
fun mtrace(level: LogLevel2, message: String, vararg args: Any?): String {
    return "[NovaKit][$level] $message"
}
