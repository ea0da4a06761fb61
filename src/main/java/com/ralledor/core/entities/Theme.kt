/*
 * Light or dark theme enum with a case-insensitive lookup by its lowercase string value.
 */
package com.ralledor.core.entities

import com.ralledor.core.logging.merror

enum class Theme(val value: String) {
    LIGHT("light"),
    DARK("dark");

    companion object {
        fun getEnumByValue(value: String): Theme {
            entries.forEach {
                if (it.value == value.lowercase()) {
                    return it
                }
            }
            // Input that matches no entry, including an empty string, is logged and falls back to
            // LIGHT instead of throwing.
            merror("Invalid theme value")
            return LIGHT
        }
    }
}
