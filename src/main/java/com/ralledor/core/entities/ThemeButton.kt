/*
 * Mutable button style made of a font size, a bold flag, and text, background and highlight
 * ThemeColors.
 */
package com.ralledor.core.entities

data class ThemeButton(
    var fontSize: Float,
    var bold: Boolean,
    var textColor: ThemeColor,
    var backgroundColor: ThemeColor,
    var highlightBackgroundColor: ThemeColor,
)
