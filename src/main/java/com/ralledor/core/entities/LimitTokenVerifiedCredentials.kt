/*
 * A credentials variant carrying a token, nickname, user id, limit flag and a target UUID that
 * defaults to empty, serialized polymorphically under its own serial name.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Polymorphic
@SerialName("LimitTokenVerifiedCredentials")
class LimitTokenVerifiedCredentials(
    override var token: String,
    override var platformNickname: String,
    override var userId: String,
    override var isLimit: Boolean,
    override var targetUuid: String = "",
) : PlatformCredentials()
