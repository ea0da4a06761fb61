/*
 * Emits login analytics for a player. It builds one payload holding the player and device ids, the
 * player's and the requested platforms, the action and a Base64-encoded email. It then logs
 * sdkConnected for the connect action only, sdkUserLogin every time, and sdkRegistration on a
 * first login. The first-login flag is added to the same map after the sdkConnected call.
 */
package com.ralledor.core

import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.PlatformCredentials
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RevealedPlatform

object LoginTracker {
    fun logLoginEvents(
        player: Player,
        platform: Platform,
        action: String,
        credentials: PlatformCredentials?
    ) {
        val revealed = player.platform
        // The email comes from the credentials only for EMAIL players (the email) and GOOGLE
        // players (the nickname); other platforms or null credentials give an empty string.
        val email = credentials?.let {
            when (revealed) {
                RevealedPlatform.EMAIL -> it.email
                RevealedPlatform.GOOGLE -> it.platformNickname
                else -> ""
            }
        } ?: ""
        val encoded = SdkGlobals.engine?.toolFunctions?.encodeBase64(email) ?: ""
        val payload = mutableMapOf<String, Any>(
            "player_id" to player.playerId,
            "player_email" to encoded,
            "player_platform" to player.platform.platform,
            "player_request_platform" to platform.platform,
            "device_id" to SdkGlobals.buildClientInfo().deviceId,
            "action" to action
        )
        if (action == "connect") {
            SdkGlobals.trackingKit.logEvent(
                name = "sdkConnected",
                params = payload,
                consumer = 1,
            )
        }
        payload["player_is_first_login"] = player.isFirstLogin
        SdkGlobals.trackingKit.logEvent(
            name = "sdkUserLogin",
            params = payload,
            consumer = 29,
        )
        if (player.isFirstLogin) {
            SdkGlobals.trackingKit.logEvent(
                name = "sdkRegistration",
                params = payload,
                consumer = 29,
            )
        }
    }
}
