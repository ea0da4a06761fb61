/*
 * Wraps the player endpoints of the REST backend: deregistration, policy acceptance, platform
 * connection, game-role reporting and verification codes. Each is sent through performRequest from
 * BaseApiClient and turned into a promise. The connected-platform list is cached in HistoryHolder
 * after it is parsed, and getLoginPlatformList merges it into placeholders for every login
 * platform. connectPlatform builds a Player from the response, resolves with it and then hands it
 * to LoginTracker.
 */
package com.ralledor.core

import com.ralledor.core.entities.GameRole
import com.ralledor.core.entities.Platform
import com.ralledor.core.entities.PlatformConnectionInfo
import com.ralledor.core.entities.PlatformCredentials
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.VerificationCodeType
import com.ralledor.core.network.HttpMethod
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.utils.PlatformUtil
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.otherwise
import com.ralledor.core.utils.then
import com.ralledor.core.utils.Rejectable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class PlayerApi(
    httpEngine: RestfulHttpEngine,
) : BaseApiClient(httpEngine) {
    fun submitDeregister(): PromiseInterface<Unit> {
        // The response body is discarded, and the promise resolves with Unit.
        return performRequest("/player/submit-deregister").then(::ignoreDeregisterResult)
    }

    // Served from the cached list once it has been fetched.
    fun getConnectedPlatforms(): PromiseInterface<Array<PlatformConnectionInfo>> {
        // Once parseConnectedPlatforms has stored a list, calls resolve at once with that cached
        // array and make no request; nothing in this class clears it.
        val cached = HistoryHolder.platformConnections
        if (cached != null) return Promise.resolvedPromise(cached)
        return performRequest("/player/connected-platforms", method = HttpMethod.GET)
            .then(::parseConnectedPlatforms)
    }

    // All login platforms, filled in with the ones the player has connected.
    fun getLoginPlatformList(): Promise<Array<PlatformConnectionInfo>> {
        val promise = Promise<Array<PlatformConnectionInfo>>()
        // Placeholders start with an empty uuid and nickname, which stay empty for platforms the
        // player has not connected.
        val platforms = PlatformUtil.loginPlatforms.map {
            PlatformConnectionInfo(
                platform = it,
                uuid = "",
                nickname = ""
            )
        }
        getConnectedPlatforms()
            .then { r, j -> mergeConnectedPlatforms(promise, platforms, r, j) }
            .otherwise { r, t -> promise.reject(t) }
        return promise
    }

    fun acceptPolicy(): PromiseInterface<Unit> {
        return performRequest("/player/policy-acceptance", method = HttpMethod.PATCH)
            .then(::onPolicyAccepted)
    }

    private fun ignoreDeregisterResult(r: Rejectable, j: JsonElement) {}
    /**
     * sendVerificationCode uses this, so it resolves true whatever the response body contains.
     */
    private fun alwaysAccept(r: Rejectable, j: JsonElement): Boolean = true

    private fun onPolicyAccepted(r: Rejectable, j: JsonElement) {
        val storage = SdkGlobals.storageHelper
        // Records acceptance in storage under this key, with an empty value.
        storage.writeValue("priority-accept-policy", "")
    }

    fun connectPlatform(platform: Platform, credentials: PlatformCredentials): Promise<Player> {
        val credentialsJson = credentials.serializer()
        val promise = Promise<Player>()
        performRequest(
            path = "/player/connect", postData = mapOf(
                "platform" to platform.platform,
                "platformCredentials" to credentialsJson,
                "platformNickname" to credentials.platformNickname
            )
        ).then { r, j -> onPlatformConnected(promise, platform, credentials, r, j) }
            .otherwise { r, t -> rejectWithError(promise, r, t) }
        return promise
    }

    private fun onPlatformConnected(
        promise: Promise<Player>,
        platform: Platform,
        credentials: PlatformCredentials,
        r: Rejectable,
        element: JsonElement
    ) {
        val player = Player(element)
        // Logged with the action connect, which makes LoginTracker also emit sdkConnected.
        promise.resolve(player)
        LoginTracker.logLoginEvents(player, platform, "connect", credentials)
    }

    private fun rejectWithError(
        promise: Promise<Player>,
        p: PromiseInterface<*>,
        t: Throwable
    ) {
        // The promise passed in as p is not used; only the throwable is forwarded.
        promise.reject(t)
    }

    private fun acknowledgeConnected(r: Rejectable, j: JsonElement) {}

    private fun parseConnectedPlatforms(
        r: Rejectable,
        json: JsonElement
    ): Array<PlatformConnectionInfo> {
        val platforms = mutableListOf<PlatformConnectionInfo>()
        val jsonObject = json.jsonObject
        // Without a result key the list stays empty, and that empty list is still cached.
        if (jsonObject.containsKey("result")) {
            for (element in jsonObject["result"]?.jsonArray ?: emptyList()) {
                platforms.add(PlatformConnectionInfo(element))
            }
        }
        HistoryHolder.platformConnections = platforms.toTypedArray()
        return platforms.toTypedArray()
    }

    private fun mergeConnectedPlatforms(
        promise: Promise<Array<PlatformConnectionInfo>>,
        total: List<PlatformConnectionInfo>,
        r: Rejectable,
        connected: Array<PlatformConnectionInfo>
    ) {
        // Copies uuid and nickname from each connected entry into every placeholder of the same
        // platform, changing the placeholders in place. Example: login platforms [A, B] and
        // connected [B] leave A with empty fields and give B the server's uuid and nickname; a
        // second B entry later in the list would overwrite the first.
        connected.forEach { other ->
            total.forEach {
                if (it.platform == other.platform) {
                    it.uuid = other.uuid
                    it.nickname = other.nickname
                }
            }
        }
        promise.resolve(total.toTypedArray())
    }

    fun reportGameRole(role: GameRole) {
        // The role is sent as the string form of a deep copy.
        val roleString = role.deepCopy().toString()
        val storage = SdkGlobals.storageHelper
        // Some storage keys are spelled differently from the posted field names, for example
        // adjustAdid is sent as adjustAdId; the response is ignored.
        performRequest(
            path = "/player/game-role", postData = mapOf(
                "role" to roleString,
                "adjustIdfa" to storage.readValue("adjustIdfa"),
                "adjustIdfv" to storage.readValue("adjustIdfv"),
                "adjustAdId" to storage.readValue("adjustAdid"),
                "adjustGpsAdId" to storage.readValue("adjustGPSAdid"),
                "taDistinctId" to storage.readValue("tdDistinctId"),
                "firebaseAppInstanceId" to storage.readValue("appInstanceId")
            )
        ).then { r, j -> acknowledgeConnected(r, j) }
    }

    fun sendVerificationCode(
        email: String,
        phone: String,
        codeType: VerificationCodeType
    ): PromiseInterface<Boolean> {
        return performRequest(
            path = "/auth/send-verification-code", postData = mapOf(
                "verificationCodeType" to codeType.typeName,
                "email" to email,
                "phone" to phone,
            )
        ).then(::alwaysAccept)
    }
}
