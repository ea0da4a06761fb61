/*
 * Immutable serializable entry that pairs a platform name and link with a sort value.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Serializable

@Serializable
data class SocialMediaItem(
    val platform: String,
    val link: String,
    val sort: Int,
)
