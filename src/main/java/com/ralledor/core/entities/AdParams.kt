/*
 * An immutable, serializable description of an ad request, stamped with the time it was created.
 */
package com.ralledor.core.entities

import com.ralledor.core.TimeUtils

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class AdParams(
    val mediation: AdMediation,
    val type: AdType,
    val unitName: String,
    val unitId: String,
    val placement: String,
) {
    // Not part of equals/hashCode/copy; set when the params are created
    val requestTime: Long = TimeUtils.currentTimeMillis()

    override fun toString(): String {
        // The enum fields are encoded by constant name, such as "APPLOVIN_MAX", not by their
        // platform string.
        return Json.encodeToString(serializer(), this)
    }
}
