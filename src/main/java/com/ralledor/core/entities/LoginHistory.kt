/*
 * Holds one saved login record, built empty, with a chosen platform, or from a JSON object in
 * which any missing key leaves an empty string, an empty list or the DEVICE platform. The JSON
 * keys "revealedPlatform", "roles" and "loginPlatforms" fill platform, gameRoles and
 * verifiablePlatforms, and needsUserInteraction decides from platform alone.
 */
package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
class LoginHistory {
    var uuid: String = ""
    var platform = RevealedPlatform.DEVICE
    var playerId: String = ""
    var deviceId: String = ""
    var nickname: String = ""
    var lastLoginTime: String = ""
    var gameRoles = listOf<GameRole>()
    var verifiablePlatforms = listOf<VerifiablePlatform>()

    constructor() {}
    constructor(platform: RevealedPlatform) : this() {
        this.platform = platform
    }

    /**
     * Each text field is read only when its key exists; a key whose value is an object or array
     * makes jsonPrimitive throw instead of falling back.
     */
    constructor(ele: JsonElement) : this() {
        uuid = if (ele.jsonObject.containsKey("uuid")) {
            JsonHelper.getJsonField(ele, "uuid").jsonPrimitive.content
        } else {
            ""
        }
        playerId = if (ele.jsonObject.containsKey("playerId")) {
            JsonHelper.getJsonField(ele, "playerId").jsonPrimitive.content
        } else {
            ""
        }
        deviceId = if (ele.jsonObject.containsKey("deviceId")) {
            JsonHelper.getJsonField(ele, "deviceId").jsonPrimitive.content
        } else {
            ""
        }
        nickname = if (ele.jsonObject.containsKey("nickname")) {
            JsonHelper.getJsonField(ele, "nickname").jsonPrimitive.content
        } else {
            ""
        }
        lastLoginTime = if (ele.jsonObject.containsKey("lastLoginTime")) {
            JsonHelper.getJsonField(ele, "lastLoginTime").jsonPrimitive.content
        } else {
            ""
        }
        val platformString: String? = if (ele.jsonObject.containsKey("revealedPlatform")) {
            JsonHelper.getJsonField(ele, "revealedPlatform").jsonPrimitive.content
        } else {
            null
        }
        // DEVICE is passed as the default, and an absent key reaches getEnumByValue as an empty
        // string.
        platform = RevealedPlatform.getEnumByValue(platformString ?: "", RevealedPlatform.DEVICE)
        val roles = mutableListOf<GameRole>()
        if (ele.jsonObject.containsKey("roles")) {
            // Items go to GameRole's JSON constructor in array order; a "roles" value that is not
            // an array makes jsonArray throw.
            ele.jsonObject["roles"]?.jsonArray?.let { array ->
                for (item in array) {
                    roles.add(GameRole(item))
                }
            }
        }
        gameRoles = roles

        val platforms = mutableListOf<VerifiablePlatform>()
        if (ele.jsonObject.containsKey("loginPlatforms")) {
            // Same handling as "roles", but each item builds a VerifiablePlatform.
            ele.jsonObject["loginPlatforms"]?.jsonArray?.let { array ->
                for (item in array) {
                    platforms.add(VerifiablePlatform(item))
                }
            }
        }
        verifiablePlatforms = platforms
    }

    /**
     * Only DEVICE gives false; every other platform gives true.
     */
    fun needsUserInteraction(): Boolean = when (platform) {
        RevealedPlatform.DEVICE -> false
        else -> true
    }
}
