/*
 * Chooses the light or dark color set, building only the requested theme's colors from the JSON
 * object entry keyed by its value.
 */
package com.ralledor.core.entities

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

class GameThemeBase() {
    private var light: Color = LightColor()
    private var dark: Color = DarkColor()
    var appearance: Theme = Theme.LIGHT

    constructor(element: JsonElement, theme: Theme) : this() {
        // A missing key leaves appearance LIGHT and both color sets at their defaults.
        if (!element.jsonObject.containsKey(theme.value)) return
        val filtered = element.jsonObject[theme.value]!!

        this.appearance = theme

        when (theme) {
            Theme.LIGHT -> light = LightColor(filtered)
            Theme.DARK -> dark = DarkColor(filtered)
        }
    }

    val display: Color
        get() = when (appearance) {
            Theme.LIGHT -> light
            Theme.DARK -> dark
        }
}
