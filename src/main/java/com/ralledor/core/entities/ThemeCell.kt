/*
 * Groups a cell's styling values: five colors, a font size and two flags.
 */
package com.ralledor.core.entities

/**
 * All fields are constructor properties, so every one takes part in equals, hashCode and copy.
 */
data class ThemeCell (
    var bgColor: ThemeColor,
    var hightlightBgColor: ThemeColor,
    var textColor: ThemeColor,
    var fontSize: Float,
    var littleTextColor: ThemeColor,
    var littleHightlightTextColor: ThemeColor,
    var alpha: Boolean,
    var useBoldFont: Boolean,
)
