/*
 * Holds one color as a pair of light and dark string values.
 */
package com.ralledor.core.entities

data class ThemeColor(
    var light: String,
    var dark: String,
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it; it starts as LIGHT.
     */
    var appearance: Theme = Theme.LIGHT
}
