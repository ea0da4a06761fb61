/*
 * Holds the player, role and server identifiers of a payment order and converts them to and from
 * JSON. A JSON object is read field by field into an instance, and toString writes it back out
 * through the generated serializer.
 */
package com.ralledor.core.payment.entities

import com.ralledor.core.JsonHelper
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class OrderPayLoad(
    var playerId: String,
    var roleId: String
) {
    // Declared outside the primary constructor, so it takes no part in equals, hashCode or copy
    var serverId: String = ""

    companion object {
        /**
         * Gives null for a null object; otherwise builds the instance through the JsonElement
         * constructor.
         */
        fun getInstanceFromJson(json: JsonObject?): OrderPayLoad? {
            if (json == null) {
                return null
            }
            return OrderPayLoad(json)
        }
    }

    /**
     * Any missing key becomes an empty string. A non-object element fails at jsonObject, and a
     * present non-primitive value fails at jsonPrimitive.
     */
    constructor(element: JsonElement) : this("", "") {
        this.playerId = if (element.jsonObject.containsKey("playerId")) JsonHelper.getJsonField(
            element,
            "playerId"
        ).jsonPrimitive.content else ""
        this.roleId = if (element.jsonObject.containsKey("roleId")) JsonHelper.getJsonField(
            element,
            "roleId"
        ).jsonPrimitive.content else ""
        this.serverId = if (element.jsonObject.containsKey("serverId")) JsonHelper.getJsonField(
            element,
            "serverId"
        ).jsonPrimitive.content else ""
    }

    override fun toString(): String {
        // The default Json instance leaves out properties equal to their defaults, so an empty
        // serverId is not written.
        return Json.encodeToString(serializer(), this)
    }
}
