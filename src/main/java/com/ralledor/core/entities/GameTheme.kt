/*
 * Turns one GameThemeBase into a set of text, button, text field, line, background and cell
 * styles, with the base's display palette as the only source of colors. The constructor does all
 * the work: the init block fills thirteen fields, and there are no other methods. Several palette
 * entries are shared between styles, so one palette value can color more than one part of the
 * screen. The fields are public vars, so callers may swap out any single style after construction
 * without touching the base.
 */
package com.ralledor.core.entities

/**
 * Builds fixed sizes, weights and colors from one GameThemeBase. Every color is read from its
 * display palette once, here, so later changes to the base's appearance do not reach this object.
 */
class GameTheme(gameThemeBase: GameThemeBase) {

    /**
     * These fields are declared without initializers, so the init block must assign every one of
     * them or the class will not compile. Adding a field means adding its assignment there too.
     */
    var headline: ThemeTitle
    var title: ThemeTitle
    var littleTitle: ThemeTitle
    var descriptionTitle: ThemeTitle
    var littleDescriptionTitle: ThemeTitle
    var textButton: ThemeTitle
    var button: ThemeButton
    var borderTextField: ThemeBorderTextField
    var splitLine: ThemeLine
    var mainViewBackgroundColor: ThemeColor
    var contentViewBackgroundColor: ThemeColor
    /**
     * The only field that is a plain number rather than a style object, and it does not depend on
     * the base.
     */
    var contentViewAlpha: Float
    /**
     * Besides its palette colors, the cell style carries two flags that init sets to constants:
     * alpha false and useBoldFont true. They are the same for every base.
     */
    var cell: ThemeCell

    /**
     * Each ThemeColor gets the same value for light and dark. The palette in use is therefore
     * settled by the base's appearance, not by the ThemeColor.
     */
    init {
        // Headline takes textButtonTitleColor, like textButton and cell text, rather than
        // titleColor. Its 18pt bold matches title.
        this.headline = ThemeTitle(
            fontSize = 18f,
            textColor = ThemeColor(
                light = gameThemeBase.display.textButtonTitleColor,
                dark = gameThemeBase.display.textButtonTitleColor
            ),
            bold = true
        )
        // Same 18pt bold as headline, so the two styles differ only in where their color comes
        // from: titleColor here, textButtonTitleColor for headline.
        this.title = ThemeTitle(
            fontSize = 18f,
            textColor = ThemeColor(
                light = gameThemeBase.display.titleColor,
                dark = gameThemeBase.display.titleColor
            ),
            bold = true
        )
        // Omits the bold argument, so ThemeTitle's default applies. littleTitleColor is also used
        // for the text field's text and the cell's little text.
        this.littleTitle = ThemeTitle(
            fontSize = 16f,
            textColor = ThemeColor(
                light = gameThemeBase.display.littleTitleColor,
                dark = gameThemeBase.display.littleTitleColor
            )
        )
        // descriptionTitleColor also feeds littleDescriptionTitle and the text field placeholder,
        // so changing that palette entry restyles all three.
        this.descriptionTitle = ThemeTitle(
            fontSize = 14f,
            textColor = ThemeColor(
                light = gameThemeBase.display.descriptionTitleColor,
                dark = gameThemeBase.display.descriptionTitleColor
            )
        )
        // Same color as descriptionTitle, differing only in size: 12 against 14.
        this.littleDescriptionTitle = ThemeTitle(
            fontSize = 12f,
            textColor = ThemeColor(
                light = gameThemeBase.display.descriptionTitleColor,
                dark = gameThemeBase.display.descriptionTitleColor
            )
        )
        // Bold like headline and with the same color, but at 14pt against 18pt.
        this.textButton = ThemeTitle(
            fontSize = 14.0f,
            textColor = ThemeColor(
                light = gameThemeBase.display.textButtonTitleColor,
                dark = gameThemeBase.display.textButtonTitleColor
            ),
            bold = true
        )
        // Button text reuses highlightLittleTitleColor, the same color as the cell's highlighted
        // little text.
        this.button = ThemeButton(
            fontSize = 16f,
            bold = true,
            textColor = ThemeColor(
                light = gameThemeBase.display.highlightLittleTitleColor,
                dark = gameThemeBase.display.highlightLittleTitleColor
            ),
            backgroundColor = ThemeColor(
                light = gameThemeBase.display.buttonBackgroundColor,
                dark = gameThemeBase.display.buttonBackgroundColor
            ),
            highlightBackgroundColor = ThemeColor(
                light = gameThemeBase.display.buttonHighlightBackgroundColor,
                dark = gameThemeBase.display.buttonHighlightBackgroundColor
            )
        )
        // Only the two border colors have palette entries of their own. The text and placeholder
        // colors are borrowed from littleTitleColor and descriptionTitleColor.
        this.borderTextField = ThemeBorderTextField(
            fontSize = 16f,
            textColor = ThemeColor(
                light = gameThemeBase.display.littleTitleColor,
                dark = gameThemeBase.display.littleTitleColor
            ),
            placeholder = ThemeColor(
                light = gameThemeBase.display.descriptionTitleColor,
                dark = gameThemeBase.display.descriptionTitleColor
            ),
            borderColor = ThemeColor(
                light = gameThemeBase.display.textFieldBorderColor,
                dark = gameThemeBase.display.textFieldBorderColor
            ),
            focusBorderColor = ThemeColor(
                light = gameThemeBase.display.focusTextFieldBorderColor,
                dark = gameThemeBase.display.focusTextFieldBorderColor
            )
        )
        // The width is fixed at 1.0 for every base; only the color comes from the palette.
        this.splitLine = ThemeLine(
            backgroundColor = ThemeColor(
                light = gameThemeBase.display.splitLineBackgroundColor,
                dark = gameThemeBase.display.splitLineBackgroundColor
            ),
            width = 1.0f
        )
        // Reads backgroundColor, which is a separate palette entry from the contentBackgroundColor
        // used for the content view and cells.
        this.mainViewBackgroundColor = ThemeColor(
            light = gameThemeBase.display.backgroundColor,
            dark = gameThemeBase.display.backgroundColor
        )
        // contentBackgroundColor is read again for cell.bgColor. Each read builds its own
        // ThemeColor, so reassigning this field later does not change the cell background.
        this.contentViewBackgroundColor = ThemeColor(
            light = gameThemeBase.display.contentBackgroundColor,
            dark = gameThemeBase.display.contentBackgroundColor
        )
        // Fixed value, not read from the base palette.
        this.contentViewAlpha = 0.95f
        // Cell background equals contentViewBackgroundColor, so unselected cells match the content
        // area.
        this.cell = ThemeCell(
            bgColor = ThemeColor(
                light = gameThemeBase.display.contentBackgroundColor,
                dark = gameThemeBase.display.contentBackgroundColor
            ),
            hightlightBgColor = ThemeColor(
                light = gameThemeBase.display.highlightBackgroundColor,
                dark = gameThemeBase.display.highlightBackgroundColor
            ),
            textColor = ThemeColor(
                light = gameThemeBase.display.textButtonTitleColor,
                dark = gameThemeBase.display.textButtonTitleColor
            ),
            fontSize = 16f,
            littleTextColor = ThemeColor(
                light = gameThemeBase.display.littleTitleColor,
                dark = gameThemeBase.display.littleTitleColor
            ),
            littleHightlightTextColor = ThemeColor(
                light = gameThemeBase.display.highlightLittleTitleColor,
                dark = gameThemeBase.display.highlightLittleTitleColor
            ),
            alpha = false,
            useBoldFont = true
        )
    }
}
