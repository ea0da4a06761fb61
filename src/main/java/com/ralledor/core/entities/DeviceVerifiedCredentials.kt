/*
 * A PlatformCredentials subtype, serialized polymorphically under the name
 * DeviceVerifiedCredentials, whose only own state is targetUuid.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Polymorphic
@SerialName("DeviceVerifiedCredentials")
@Serializable
class DeviceVerifiedCredentials(override var targetUuid: String = ""): PlatformCredentials()
