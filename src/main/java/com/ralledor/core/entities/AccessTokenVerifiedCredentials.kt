/*
 * A PlatformCredentials subtype holding an access token, platform nickname and optional target
 * UUID, serialized polymorphically under the name AccessTokenVerifiedCredentials.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Polymorphic
@Serializable
@SerialName("AccessTokenVerifiedCredentials")
class AccessTokenVerifiedCredentials(
    override var token: String,
    override var platformNickname: String,
    override var targetUuid: String = ""
) : PlatformCredentials()
