/*
 * Serializable holder of a link and two flags; every field has a default.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Serializable

@Serializable
data class officialWebsite(
    var allowed: Boolean = false,
    var link: String = "",
    var bonus: Boolean = false
)
