/*
 * Holds a player's id, platform and token as a serializable value, with a device id read from
 * settings each time an instance is built.
 */
package com.ralledor.core.entities

import com.ralledor.core.PackageSettings2
import kotlinx.serialization.Serializable

@Serializable
data class GamePlayer(
    val playerId: String,
    val platform: RevealedPlatform,
    val playerToken: String,
    var isFirstLogin: Boolean = false
) {

    // Not part of equals/hashCode/toString/copy, but still serialized
    val deviceId: String = PackageSettings2.readSetting("deviceId")

    /**
     * Uses the data class toString, so this text omits deviceId.
     */
    val serialized: String
        get() = this.toString()
}
