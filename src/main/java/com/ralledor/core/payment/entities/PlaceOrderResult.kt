/*
 * Reads the orderId and externalUrl strings from a JSON object into mutable fields, and either
 * field stays empty when its key is absent.
 */
package com.ralledor.core.payment.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
class PlaceOrderResult() {

    var orderId = ""
    var externalUrl = ""

    constructor(element: JsonElement) : this() {
        element.jsonObject["orderId"]?.let {
            // jsonPrimitive throws if the value is an array or object, and a JSON null gives the
            // text "null".
            orderId = it.jsonPrimitive.content
        }
        element.jsonObject["externalUrl"]?.let {
            externalUrl = it.jsonPrimitive.content
        }
    }

}
