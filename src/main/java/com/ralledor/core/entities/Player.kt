/*
 * Player holds a signed-in player's identity (playerId, uuid, platform), a token pair, login and
 * policy flags, and a display name. The JSON constructor reads the "result" object of a response,
 * fills the identity, builds tokenData from the token fields, and overwrites optional fields only
 * when their keys are present. Equality and hashing use only playerId, uuid and platform, so two
 * Players with different tokens or flags compare equal. Every token accessor and expiry check
 * reads tokenData, which stays an empty TokenData until the JSON constructor replaces it.
 */
package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import com.ralledor.core.SdkGlobals
import com.ralledor.core.TimeUtils
import com.ralledor.core.logging.mwarning
import com.ralledor.core.utils.DataValidUtil
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

@Serializable
data class Player(var playerId: String, var uuid: String, var platform: RevealedPlatform) {

    internal var tokenData: TokenData = TokenData()
    var isFirstLogin: Boolean = false
    var promptProtocol: Boolean = false
    var hasAcceptProtocol: Boolean = false
    /**
     * Defaults to the creation time in seconds; the JSON constructor sets it again once parsing
     * finishes.
     */
    var lastActiveTime: Int = TimeUtils.currentTimeSeconds()
    internal var deregister: Deregister? = null

    var tipsInfo: TipsInfo = TipsInfo(TipsStatus.NORMAL)
    private var playerName: String = ""

    // 从 Player 对象中获取展示用的角色名称
    fun getShowPlayerName(): String {
        // On DEVICE the shown name is the current game role's roleId, not playerName, and an empty
        // string with a warning when no role is set. On other platforms an empty playerName falls
        // back to the platform enum's name.
        return if (this.platform == RevealedPlatform.DEVICE) {
            val roleId = SdkGlobals.gameRole?.roleId
            if (roleId != null) {
                roleId
            } else {
                mwarning("currentGameRole or roleId is null for DEVICE platform.")
                ""
            }
        } else {
            // 其他平台，检查 playerName
            if (playerName.isEmpty()) {
                platform.name
            } else {
                playerName
            }
        }
    }
    // 计算哈希码
    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, with the usual 31 multiplier, so
        // equal Players hash alike.
        var result = playerId.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + platform.hashCode()
        return result
    }

    /**
     * Starts from empty ids and DEVICE, then fills everything from the "result" object. It throws
     * IllegalArgumentException when that key is absent.
     */
    constructor(element: JsonElement) : this(
        "",
        "",
        RevealedPlatform.DEVICE
    ) {
        if (element.jsonObject.containsKey("result")) {
            val bodyElement = JsonHelper.getJsonField(element, "result")
            this.playerId = JsonHelper.getJsonField<String>(bodyElement, "playerId") ?: ""
            this.uuid = JsonHelper.getJsonField<String>(bodyElement, "uuid") ?: ""
            this.platform = RevealedPlatform.getEnumByValue(
                JsonHelper.getJsonField<String>(bodyElement, "revealedPlatform") ?: "",
                RevealedPlatform.DEVICE
            )

            // A missing token or expiry yields an empty token string and 0.
            val playerToken = PlayerToken(
                JsonHelper.getJsonField<String>(bodyElement, "playerToken") ?: "",
                JsonHelper.getJsonField<Int>(bodyElement, "playerTokenExp") ?: 0
            )
            val refreshToken = RefreshToken(
                JsonHelper.getJsonField<String>(bodyElement, "refreshToken") ?: "",
                JsonHelper.getJsonField<Int>(bodyElement, "refreshTokenExp") ?: 0
            )
            // Built after playerId and platform are assigned, so the token data carries the parsed
            // values rather than the empty placeholders.
            this.tokenData = TokenData(this.playerId, this.platform, playerToken, refreshToken)
            // Each optional key is checked first, so an absent key keeps the field's default
            // instead of resetting it.
            if (bodyElement.jsonObject.containsKey("promptAcceptPolicy")) {
                this.promptProtocol =
                    JsonHelper.getJsonField<Boolean>(bodyElement, "promptAcceptPolicy") ?: false
            }
            if (bodyElement.jsonObject.containsKey("hasAcceptPolicy")) {
                this.hasAcceptProtocol =
                    JsonHelper.getJsonField<Boolean>(bodyElement, "hasAcceptPolicy") ?: false
            }

            if (bodyElement.jsonObject.containsKey("deregister")) {
                this.deregister = Deregister(JsonHelper.getJsonField(bodyElement, "deregister"))
            }
            if (bodyElement.jsonObject.containsKey("isFirstLogin")) {
                this.isFirstLogin =
                    JsonHelper.getJsonField<Boolean>(bodyElement, "isFirstLogin") ?: false
            }

            if (bodyElement.jsonObject.containsKey("rtips")) {
                this.tipsInfo = TipsInfo(JsonHelper.getJsonField(bodyElement, "rtips"))
            }

            if (bodyElement.jsonObject.containsKey("playerName")) {
                this.playerName = JsonHelper.getJsonField<String>(bodyElement, "playerName") ?: ""
            }

            this.lastActiveTime = TimeUtils.currentTimeSeconds();
        } else {
            throw IllegalArgumentException("Invalid player format")
        }
    }

    fun isRealNameAuthed(): Boolean {
        // Only in the HHGAMES region is real-name status read from storage keyed by playerId, and
        // only the stored value "1" counts as authed. Every other region reports true.
        if (RegionalAgent.current == RegionalAgent.HHGAMES) {
            return (SdkGlobals.storageHelper.readValue(playerId) == "1")
        }
        return true
    }


    // Override equals method for object comparison
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Player) return false

        if (playerId != other.playerId) return false
        if (uuid != other.uuid) return false
        return platform == other.platform
    }

    fun getEmail(): String? {
        // playerName doubles as an email only when it passes email validation; otherwise null.
        if (DataValidUtil.checkEmailValid(playerName)) {
            return playerName
        }
        return null
    }

    fun getPlayerToken(): String {
        return tokenData.playerToken.token
    }

    fun getPlayerTokenExp(): Int {
        return tokenData.playerToken.exp
    }

    fun getRefreshToken(): String {
        return tokenData.refreshToken.token
    }

    fun getRefreshTokenExp(): Int {
        return tokenData.refreshToken.exp
    }

    fun getReveal(): GamePlayer {
        return GamePlayer(playerId, platform, getPlayerToken(), isFirstLogin)
    }

    /**
     * Expiry of the player token; isInvalid below checks the refresh token instead.
     */
    fun isExpired(): Boolean {
        return tokenData.playerToken.isExpired()
    }

    fun isInvalid(): Boolean {
        return tokenData.refreshToken.isExpired()
    }

    /**
     * Uses toString, so the result holds only playerId, uuid and platform and leaves out tokens
     * and flags.
     */
    fun getSerialized(): String {
        return this.toString()
    }

    override fun toString(): String {
        return "Player(playerId=$playerId, uuid=$uuid, platform=$platform)"
    }
}
