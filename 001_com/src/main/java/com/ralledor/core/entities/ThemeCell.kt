package com.ralledor.core.entities

/**
 * titleTextSelectedBold has no default, so leaving out titleTextBold requires named arguments.
 */
internal data class ThemeCell (
    var backgroundColor: ThemeColor,
    var highlightBackgroundColor: ThemeColor,
    var selectedBackgroundColor: ThemeColor,
    var titleFontSize: Float,
    var titleTextColor: ThemeColor,
    var selectedTitleTextColor: ThemeColor,
    var titleTextBold: Boolean = false,
    var titleTextSelectedBold: Boolean,
)
