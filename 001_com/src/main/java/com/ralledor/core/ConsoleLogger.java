package com.ralledor.core;

/**
 * Declares no members of its own; it only inherits listenerRegistry from DefaultsHolder.
 */
public final class ConsoleLogger implements DefaultsHolder {
}
