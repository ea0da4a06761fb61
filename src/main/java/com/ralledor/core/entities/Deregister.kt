/*
 * Holds a deregistration record's submit status and times, which kotlinx serialization fills
 * through the primary constructor, while the secondary constructor reads a raw JsonElement key by
 * key and also derives repay and unsubscribe flags from failReason codes.
 */
package com.ralledor.core.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

@Serializable
data class Deregister(
    @SerialName("submitStatus")
    var status: Boolean,
    @SerialName("submitTime")
    var submitTime: Int,
    @SerialName("applyDeregisterTime")
    var applyDeregisterTime: Int
) {
    /**
     * Both flags start false; the JsonElement constructor below sets them from the failReason
     * array.
     */
    var shouldRepay: Boolean = false
    var shouldUnsubscribe: Boolean = false

    /**
     * Keys missing from the JSON, or a null from get, leave the defaults false, 0 and 0.
     */
    constructor(element: JsonElement) : this(
        false, 0, 0
    ) {
        if (element.jsonObject.containsKey("submitStatus"))
            status = element.get("submitStatus") ?: false
        if (element.jsonObject.containsKey("submitTime"))
            submitTime = element.get("submitTime") ?: 0
        if (element.jsonObject.containsKey("applyDeregisterTime"))
            applyDeregisterTime = element.get("applyDeregisterTime") ?: 0
        // Each flag is true when any element of failReason prints as its code; when the array is
        // null, both stay false.
        if (element.jsonObject.containsKey("failReason")) {
            val messages = element.jsonObject["failReason"]?.jsonArray
            // Fail reason codes: "1001" means unsubscribe is required, "1000" means repayment is required
            shouldUnsubscribe = messages?.firstOrNull { it.toString() == "1001" } != null
            shouldRepay = messages?.firstOrNull { it.toString() == "1000" } != null
        }
    }
}
