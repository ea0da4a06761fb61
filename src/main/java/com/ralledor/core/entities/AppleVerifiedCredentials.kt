/*
 * Apple variant of PlatformCredentials, encoded polymorphically under the type name
 * AppleVerifiedCredentials; a missing targetUuid decodes as empty.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Polymorphic
@Serializable
@SerialName("AppleVerifiedCredentials")
class AppleVerifiedCredentials(
    override var idToken: String,
    override var platformNickname: String,
    override var targetUuid: String = ""
) : PlatformCredentials()
