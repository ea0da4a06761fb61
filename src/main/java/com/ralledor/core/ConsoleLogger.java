package com.ralledor.core;

/**
 * Prints through the Logger functions; it inherits listenerRegistry from DefaultsHolder.
 */
public final class ConsoleLogger implements DefaultsHolder, Logger {
    /**
     * The console line is printed by log itself; this logger keeps no trace records.
     */
    @Override
    public void log2(LogTraceInfo info) {
    }
}
