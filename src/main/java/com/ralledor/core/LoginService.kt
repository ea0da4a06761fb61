/*
 * Runs the SDK's sign-in flows and exchanges platform credentials for a Player over HTTP. Each
 * public method creates its own Promise and settles it later from callbacks, either directly or by
 * passing it to a login or history dialog through takeDelegation. The device's history accounts
 * come from one request, and a non-empty result is cached in HistoryHolder for later calls.
 * loginWithToken builds credentials from the stored TokenData, resolves only players whose tips
 * status is NORMAL, and on failure re-runs the history lookup.
 */
package com.ralledor.core

import com.ralledor.core.entities.DeviceVerifiedCredentials
import com.ralledor.core.entities.LoginHistory
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.PlatformCredentials
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RefreshTokenVerifiedCredentials
import com.ralledor.core.entities.TipsStatus
import com.ralledor.core.entities.TokenData
import com.ralledor.core.network.HttpMethod
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.reasons.BadResponseReason
import com.ralledor.core.reasons.PlayerFrozenReason
import com.ralledor.core.reasons.PlayerWarningReason
import com.ralledor.core.reasons.RefreshTokenInvalidReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.Rejectable

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

@Suppress("SyntheticAccessor")
class LoginService(httpEngine: RestfulHttpEngine) : BaseApiClient(httpEngine) {

    /**
     * The history flow is tried first; if its promise is rejected, the caller's promise is handed
     * to a fresh login dialog instead.
     */
    fun login(): Promise<Player> {
        val fResult = Promise<Player>()
        loginWithHistory()
            .then { player ->
                fResult.resolve(player)
            }
            .otherwise {
                DialogPrompts.showLoginDialog().takeDelegation(fResult)
            }
        return fResult
    }

    fun loadLoginHistory(): Promise<Player> {
        val fResult = Promise<Player>()
        // A missing remote config counts as history not allowed, because the safe call yields null
        // and null is not equal to true.
        val hasHistory = SdkGlobals.remoteGameConfig?.loginHistoryAllowed == true
        if (!hasHistory) {
            DialogPrompts.showLoginDialog().takeDelegation(fResult)
            return fResult
        }
        // Both an empty account list and a failed request end at the plain login dialog, so
        // fResult is always handed to exactly one dialog.
        fetchHistoryAccounts()
            .then { remoteHistories ->
                val target = if (remoteHistories.isNotEmpty()) {
                    DialogPrompts.showLoginHistoryDialog(remoteHistories)
                } else {
                    DialogPrompts.showLoginDialog()
                }
                target.takeDelegation(fResult)
            }
            .otherwise {
                DialogPrompts.showLoginDialog().takeDelegation(fResult)
            }
        return fResult
    }

    /**
     * Only a non-empty cache skips the request, so a device with no history accounts triggers a
     * new GET on every call.
     */
    fun fetchHistoryAccounts(): PromiseInterface<Array<LoginHistory>> {
        return if (HistoryHolder.loginHistories.isNotEmpty()) {
            Promise.resolvedPromise(HistoryHolder.loginHistories)
        } else {
            performRequest(
                "/device/" + SdkGlobals.buildClientInfo().deviceId + "/history-accounts",
                method = HttpMethod.GET
            )
                .then { element ->
                    val historyList = mutableListOf<LoginHistory>()
                    val jsonObj = element.jsonObject
                    // A missing key leaves the list empty; a value that is not a JSON array makes
                    // the jsonArray accessor throw inside this callback.
                    if (jsonObj.containsKey("historyAccounts")) {
                        jsonObj["historyAccounts"]
                            ?.jsonArray
                            ?.let {
                                it.forEach { item ->
                                    historyList += LoginHistory(item)
                                }
                            }
                    }
                    // The cache is overwritten even with an empty array, which keeps the
                    // isNotEmpty check above false for the next call.
                    HistoryHolder.loginHistories = historyList.toTypedArray()
                    HistoryHolder.loginHistories
                }
        }
    }

    /**
     * Unlike loadLoginHistory, the accounts are fetched before the config flag is checked, so the
     * request runs even when history is not allowed.
     */
    fun loginWithHistory(): Promise<Player> {
        val fResult = Promise<Player>()
        fetchHistoryAccounts()
            .then { remoteHistories ->
                val hasHistory =
                    remoteHistories.isNotEmpty() && SdkGlobals.remoteGameConfig?.loginHistoryAllowed == true
                val target = if (hasHistory) {
                    DialogPrompts.showLoginHistoryDialog(remoteHistories)
                } else {
                    DialogPrompts.showLoginDialog()
                }
                target.takeDelegation(fResult)
            }
            .otherwise {
                DialogPrompts.showLoginDialog().takeDelegation(fResult)
            }
        return fResult
    }

    fun authenticate(
        platform: Platform,
        credentials: PlatformCredentials
    ): Promise<Player> {
        val fResult = Promise<Player>()
        val body = mutableMapOf<String, Any>(
            "platform" to platform.platform,
            "platformCredentials" to credentials.serializer(),
            "platformNickname" to credentials.platformNickname,
        )
        // The request body carries the platform identifier, the serialized credentials and the
        // nickname, and the response is parsed into a Player.
        performRequest("/auth/token", body)
            .then {
                val player = Player(it)
                fResult.resolve(player)
                // The login event is recorded only on success and only after fResult has been
                // resolved.
                LoginTracker.logLoginEvents(player, platform, "login", credentials)
            }
            .otherwise {
                fResult.reject(it)
            }
        return fResult
    }

    /**
     * With no stored token, device credentials are used; with an unexpired refresh token, that
     * token and the platform it was issued for are sent; otherwise the chain starts already
     * rejected and no request is made.
     */
    fun loginWithToken(): Promise<Player> {
        val fResult = Promise<Player>()
        when {
            TokenData.last.isEmpty ->
                authenticate(Platform.DEVICE, DeviceVerifiedCredentials())

            // 使用refreshToken获取player信息，只判断refreshToken是否过期
            !TokenData.last.refreshToken.isExpired() ->
                authenticate(Platform.REFRESH_TOKEN, RefreshTokenVerifiedCredentials(
                    TokenData.last.refreshToken.token,
                    TokenData.last.platform.platform
                ))

            else -> Promise.rejectedPromise(RefreshTokenInvalidReason("Refresh token expired"))
        }.then { player ->
            if (player.tipsInfo.status == TipsStatus.NORMAL) {
                fResult.resolve(player)
            } else {
                // A WARNING status rejects with PlayerWarningReason, FROZEN with
                // PlayerFrozenReason, and any other non-NORMAL status with BadResponseReason.
                fResult.reject(
                    when (player.tipsInfo.status) {
                        TipsStatus.WARNING -> PlayerWarningReason("Warning")
                        TipsStatus.FROZEN -> PlayerFrozenReason("Frozen")
                        else -> BadResponseReason("UnKnow")
                    }
                )
            }
        }.otherwise { error ->
            fResult.reject(error)
            // This runs only when obtaining the player fails, since status rejections go straight
            // to fResult; the returned promise is ignored, but a non-empty result is left in
            // HistoryHolder for later lookups.
            fetchHistoryAccounts()
        }
        return fResult
    }
}
