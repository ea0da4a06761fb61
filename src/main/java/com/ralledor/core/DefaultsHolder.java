/*
 * Gives every implementer, ConsoleLogger included, the shared ListenerRegistry.INSTANCE as
 * listenerRegistry.
 */
package com.ralledor.core;

public interface DefaultsHolder {
    public static final ListenerRegistry listenerRegistry = ListenerRegistry.INSTANCE;
}
