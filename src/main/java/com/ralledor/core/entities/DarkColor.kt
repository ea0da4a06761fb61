/*
 * Supplies a dark color theme: the no-argument constructor holds fixed hex defaults, and the JSON
 * constructor replaces each default with the string found under a named key of a JSON object.
 * Callers read the results through the overridden properties of Color.
 */
package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The six values passed to Color are separate from the seven overridden properties below, which
 * are what reads of those properties on a DarkColor return.
 */
class DarkColor() : Color("#FFFFFF", "#FFFFFF", "#CCCCCC", "#303030", "#1765AD", "#303030") {

    override var backgroundColor: String = "#111111"
    override var contentBackgroundColor: String =  "#202020"
    override var highlightBackgroundColor: String = "#303030"
    override var titleColor: String = "#FFFFFF"
    override var textButtonTitleColor: String = "#1765AD"
    override var buttonBackgroundColor: String = "#1765AD"
    override var buttonHighlightBackgroundColor: String = "#1A72C4"

    // Each color keeps its default when the key is absent or trimBlank yields null.
    constructor(element: JsonElement) : this() {
        // element.jsonObject throws if element is not a JSON object, and jsonPrimitive throws if a
        // present key holds an array or object, so only absent keys fall back without an
        // exception.
        backgroundColor = (
            if (element.jsonObject.containsKey("background_color")) JsonHelper.getJsonField(element,"background_color").jsonPrimitive.content else null
        ).trimBlank()?:"#111111"
        this.contentBackgroundColor = (
            if (element.jsonObject.containsKey("background_color_of_content")) JsonHelper.getJsonField(element,"background_color_of_content").jsonPrimitive.content else null
        ).trimBlank()?:"#202020"
        this.highlightBackgroundColor = (
            if (element.jsonObject.containsKey("highlight_background_color")) JsonHelper.getJsonField(element,"highlight_background_color").jsonPrimitive.content else null
        ).trimBlank()?:"#303030"
        this.titleColor = (
            if (element.jsonObject.containsKey("title_1")) JsonHelper.getJsonField(element,"title_1").jsonPrimitive.content else null
        ).trimBlank()?:"#FFFFFF"
        this.textButtonTitleColor = (
            if (element.jsonObject.containsKey("color_of_button")) JsonHelper.getJsonField(element,"color_of_button").jsonPrimitive.content else null
        ).trimBlank()?:"#1765AD"
        this.buttonBackgroundColor = (
            if (element.jsonObject.containsKey("color_of_button")) JsonHelper.getJsonField(element,"color_of_button").jsonPrimitive.content else null
        ).trimBlank()?:"#1765AD"
        // All three button properties read the same color_of_button key: with it set to, say,
        // #0099FF, each becomes #0099FF; without it, this one falls back to #1A72C4 while the
        // other two use #1765AD.
        this.buttonHighlightBackgroundColor = (
            if (element.jsonObject.containsKey("color_of_button")) JsonHelper.getJsonField(element,"color_of_button").jsonPrimitive.content else null
        ).trimBlank()?:"#1A72C4"
    }
}
