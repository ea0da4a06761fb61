/*
 * Mutable serializable record of device identifiers and a time zone offset.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Serializable

@Serializable
class SharingData {
    var deviceId: String = ""
    var tdDistinctId: String = ""
    /**
     * This getter has no backing field, so kotlinx.serialization leaves it out of encoded output.
     */
    val sdkVersion: String
        get() = "6.5.7"
    var zoneOffset: Double = 0.0
}
