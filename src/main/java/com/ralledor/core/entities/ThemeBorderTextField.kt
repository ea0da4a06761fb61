/*
 * Mutable styling for a bordered text field: font size, plus colors for the text, placeholder,
 * border and focused border.
 */
package com.ralledor.core.entities

data class ThemeBorderTextField(
    var fontSize: Float,
    var textColor: ThemeColor,
    var placeholder: ThemeColor,
    var borderColor: ThemeColor,
    var focusBorderColor: ThemeColor,
)
