/*
 * Holds a player's id, platform and session tokens, built either from fresh values or from a
 * stored JSON record. The companion's last reads the "token_data" storage key and parses it,
 * returning a blank instance when the key is empty. The four-argument constructor uses last to
 * keep the stored refresh token when the new one is blank or expired. clear and isEmpty act on
 * that storage key, not on this instance's fields.
 */
package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import com.ralledor.core.SdkGlobals
import com.ralledor.core.TimeUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
class TokenData {
    constructor()
    constructor(
        playerId: String,
        platform: RevealedPlatform,
        playerToken: PlayerToken,
        refreshToken: RefreshToken
    ) : this() {
        this.playerId = playerId
        this.platform = platform
        this.playerToken = playerToken

        // We only care about the refresh token if it’s not expired
        if (refreshToken.token.isNotEmpty() && refreshToken.exp > TimeUtils.currentTimeSeconds()) {
            this.refreshToken = refreshToken
        } else {
            this.refreshToken = last.refreshToken
        }
    }

    // Parses stored token data; at least one of the two tokens must be present
    constructor(json: JsonElement) : this() {
        // 1. Platform
        if ("platform" in json.jsonObject) {
            val platformStr = JsonHelper.getJsonField(json, "platform")?.jsonPrimitive?.content
            // The !! throws when the platform lookup yields null, so a present but unreadable
            // platform field aborts parsing.
            platform = RevealedPlatform.getEnumByValue(platformStr!!, RevealedPlatform.DEVICE)
        }

        // 2. Player Token
        if ("playerToken" in json.jsonObject) {
            val tokenJson = JsonHelper.getJsonField(json, "playerToken")
            // A missing token key becomes an empty string, so {"exp": 5} still yields
            // PlayerToken("", 5).
            val token = (if ("token" in tokenJson.jsonObject) {
                JsonHelper.getJsonField(tokenJson, "token")?.jsonPrimitive?.content
            } else {
                null
            }) ?: ""
            // A missing or non-integer expiry falls back to 0
            val exp = (if ("exp" in tokenJson.jsonObject) {
                JsonHelper.getJsonField(tokenJson, "exp")?.jsonPrimitive?.intOrNull
            } else {
                null
            }) ?: 0
            playerToken = PlayerToken(token, exp)
        }

        // 3. Refresh Token
        if ("refreshToken" in json.jsonObject) {
            val tokenJson = JsonHelper.getJsonField(json, "refreshToken")
            val token = (if ("token" in tokenJson.jsonObject) {
                JsonHelper.getJsonField(tokenJson, "token")?.jsonPrimitive?.content
            } else {
                null
            }) ?: ""
            val exp = (if ("exp" in tokenJson.jsonObject) {
                JsonHelper.getJsonField(tokenJson, "exp")?.jsonPrimitive?.intOrNull
            } else {
                null
            }) ?: 0
            // Unlike the four-argument constructor, this path keeps the refresh token without
            // checking its expiry.
            refreshToken = RefreshToken(token, exp)
        }

        // 4. Player Id
        if ("playerId" in json.jsonObject) {
            if ("playerId" in json.jsonObject) {
                playerId = JsonHelper.getJsonField(json, "playerId")?.jsonPrimitive?.content ?: ""
            }
        }

        // The check runs after every field is read, so {"playerId":"a"} alone throws, while an
        // object holding either token key passes even with empty contents.
        if ("playerToken" !in json.jsonObject && "refreshToken" !in json.jsonObject) {
            throw IllegalArgumentException("Invalid token format")
        }
    }

    var playerToken: PlayerToken = PlayerToken("", 0)

    var refreshToken: RefreshToken = RefreshToken("", 0)

    var platform: RevealedPlatform = RevealedPlatform.UNKNOWN

    var playerId: String = ""

    /**
     * Only the stored record is blanked; this instance keeps its fields, and afterwards last
     * returns a blank TokenData.
     */
    fun clear() {
        SdkGlobals.storageHelper.writeValue("token_data", "")
    }

    /**
     * This reflects storage rather than this object, so a freshly built instance holding tokens
     * can still report empty.
     */
    val isEmpty: Boolean
        get() = SdkGlobals.storageHelper.readValue("token_data").isEmpty()

    val isNotEmpty: Boolean
        get() = !isEmpty

    override fun toString(): String {
        // The top-level property names match the keys the JSON constructor looks up.
        return Json.encodeToString(this)
    }

    companion object{
        /**
         * Storage is parsed on every access, so stored text that is not JSON or has neither token
         * throws here, including when the four-argument constructor falls back to it.
         */
        val last: TokenData
            get() {
                val lastRawData = SdkGlobals.storageHelper.readValue("token_data")
                return if(lastRawData.isNotEmpty()){
                    TokenData(Json.parseToJsonElement(lastRawData))
                }else {
                    TokenData()
                }
            }

    }
}
