/*
 * Three font weights. allValues returns a fresh copy of the values array.
 */
package com.solsalor.ui.text;

public enum FontWeight {
    LIGHT,
    MEDIUM,
    BOLD;

    public static FontWeight[] allValues() {
        return FontWeight.values().clone();
    }
}
