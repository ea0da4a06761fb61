/*
 * Light colour palette built on Color, with fixed hex defaults for every colour. The JSON
 * constructor first runs the no-argument one, then overwrites the seven overridden properties from
 * keys in the element. Any key that get returns as null falls back to the same default the
 * property already had.
 */
package com.ralledor.core.entities

import kotlinx.serialization.json.JsonElement

class LightColor: Color {

    override var backgroundColor: String = "#F6F6F6"
    override var contentBackgroundColor: String = "#FEFEFE"
    override var highlightBackgroundColor: String = "#E9E9E9"
    override var titleColor: String = "#111111"
    override var textButtonTitleColor: String = "#177DDC"
    override var buttonBackgroundColor: String = "#177DDC"
    override var buttonHighlightBackgroundColor: String = "#1788EE"

    constructor(): super(
        littleTitleColor = "#111111",
        highlightLittleTitleColor = "#FFFFFF",
        descriptionTitleColor = "#555555",
        textFieldBorderColor = "#D9D9D9",
        focusTextFieldBorderColor = "#177DDC",
        splitLineBackgroundColor = "#E9E9E9"
    )

    /**
     * All three button colours read "color_of_button", so {"color_of_button":"#000000"} sets each
     * of them to "#000000". With the key absent, the highlight colour falls back to "#1788EE".
     */
    constructor(element: JsonElement): this() {
        backgroundColor =
            element.get<String>("background_color").trimBlank() ?: "#F6F6F6"
        contentBackgroundColor =
            element.get<String>("background_color_of_content").trimBlank() ?: "#FEFEFE"
        highlightBackgroundColor =
            element.get<String>("highlight_background_color").trimBlank() ?: "#E9E9E9"
        titleColor =
            element.get<String>("title_1").trimBlank() ?: "#111111"
        textButtonTitleColor =
            element.get<String>("color_of_button").trimBlank() ?: "#177DDC"
        buttonBackgroundColor =
            element.get<String>("color_of_button").trimBlank() ?: "#177DDC"
        buttonHighlightBackgroundColor =
            element.get<String>("color_of_button").trimBlank() ?: "#1788EE"
    }
}
