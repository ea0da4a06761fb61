/*
 * Three shared NovaError instances for network failures, numbered -1, -2 and -3, so callers reuse
 * one object per failure type.
 */
package com.ralledor.core;

public abstract class NetworkErrors {
    public static final NovaError noResponse = new NovaError("no response", -1, "");
    public static final NovaError badResponse = new NovaError("bad response", -2, "");
    public static final NovaError networkError = new NovaError("network error", -3, "");
}
