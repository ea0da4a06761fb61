/*
 * Pairs an ad's AdParams with mutable network, revenue and reward details, and prints itself as
 * JSON.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class AdResult(val params: AdParams) {
    override fun toString(): String {
        return Json.encodeToString(AdResult.serializer(), this)
    }

    /**
     * These fields are declared in the body, so the data class equals, hashCode and copy ignore
     * them and use only params.
     */
    var networkPlacement: String = ""
    var networkName: String = ""
    var revenue: Double = 0.0
    var revenuePrecision: String = ""
    var label: String = ""
    var amount: Int = 0
}
