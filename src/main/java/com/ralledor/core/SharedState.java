/*
 * Static flags shared by all callers: enabled starts true, and realNameApi stays null until
 * assigned.
 */
package com.ralledor.core;

public abstract class SharedState {
    public static boolean enabled = true;
    public static RealNameApi realNameApi;
}
