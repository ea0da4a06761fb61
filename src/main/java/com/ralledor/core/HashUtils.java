/*
 * Adds i to the string's hashCode, then multiplies by i2 with int wraparound; hash("ab", 1, 2)
 * gives (3105 + 1) * 2 = 6212, and a null string throws NullPointerException.
 */
package com.ralledor.core;

public abstract class HashUtils {
    public static int hash(String hashable, int i, int i2) {
        return (hashable.hashCode() + i) * i2;
    }
}
