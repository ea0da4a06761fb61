/*
 * Holds one shared ReasonEventBus and two listeners, each added by its register call, that turn
 * ReasonEvent reasons into prompts, dialogs or logs. The general listener covers network, response
 * and device or IP block reasons. The account listener covers player blocks and invalid or
 * deregistered sessions. Each listener ignores any reason it does not match.
 */
package com.ralledor.core

import com.ralledor.core.logging.merror
import com.ralledor.core.reasons.BadResponseReason
import com.ralledor.core.reasons.DeviceBlockReason
import com.ralledor.core.reasons.IPBlockReason
import com.ralledor.core.reasons.NetworkErrorReason
import com.ralledor.core.reasons.NoResponseReason
import com.ralledor.core.reasons.PlayerBlockReason
import com.ralledor.core.reasons.PlayerDeregisteredReason
import com.ralledor.core.reasons.PlayerTokenInvalidReason
import com.ralledor.core.reasons.RefreshTokenInvalidReason

object ReasonEventHandlers {
    val eventBus = ReasonEventBus()

    fun registerGeneralHandler() {
        this.eventBus.addListener(::handleGeneralReason)
    }

    fun registerAccountHandler() {
        this.eventBus.addListener(::handleAccountReason)
    }

    fun handleGeneralReason(it: ReasonEvent) {
        val reason = it.reason
        when (reason) {
            is NetworkErrorReason -> {
                DialogPrompts.gameEngine.promptNetworkError()
            }

            is NoResponseReason -> merror(reason.message ?: "")
            is BadResponseReason -> merror(reason.message ?: "")
            is DeviceBlockReason -> DialogPrompts.showDeviceBlockDialog(reason.token)
            is IPBlockReason -> DialogPrompts.showIpBlockDialog(reason.token)
            else -> {}
        }
    }

    fun handleAccountReason(it: ReasonEvent) {
        val reason = it.reason
        when (reason) {
            is PlayerBlockReason -> DialogPrompts.showPlayerBlockDialog(reason.token)
            is PlayerTokenInvalidReason, is RefreshTokenInvalidReason, is PlayerDeregisteredReason -> {
                // Acts only when a player is set. Once the expired-token dialog's promise
                // resolves, it clears player and game role, which also makes the gameRole check in
                // AdShower.showAd reject rewarded ads. It then stores the player returned by
                // loginWithHistory.
                if (SdkGlobals.player != null) {
                    DialogPrompts.showTokenExpiredDialog().then {
                        val isSandbox = SdkGlobals.sandbox

                        // 重置玩家信息
                        SdkGlobals.player = null
                        SdkGlobals.gameRole = null
                        // Stored token data is cleared only for an invalid refresh token.
                        if (reason is RefreshTokenInvalidReason) {
                            SdkGlobals.storageHelper.writeValue("token_data", "")
                        }

                        // 重新登录
                        ServiceLocator.loginService.loginWithHistory().then { SdkGlobals.player = it }
                    }
                }
            }
            else -> {}
        }
    }
}
