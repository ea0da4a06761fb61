/*
 * Checks whether a player's real-name profile is complete by calling an external host with a
 * bearer token taken from device settings. verifyUserRealName returns its own promise and passes
 * both outcomes of the request to handler methods that settle it. On success the player ID is
 * stored with the value "1". Each failure rejects with a reason that carries a message.
 */
package com.ralledor.core

import com.ralledor.core.network.HttpMethod
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.reasons.HHGamesUnRealNameReason
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.Rejectable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class RealNameApi(httpEngine: RestfulHttpEngine) : BaseApiClient(httpEngine) {


    val baseUrl: String = "https://cp.gameportal.example"

    fun verifyUserRealName(playerId: String): Promise<Unit> {
        val token = SdkGlobals.deviceStore.readSetting("hhGameToken")
        // An empty token rejects at once, without making a network request.
        if (token.isEmpty()) {
            return Promise.rejectedPromise(Throwable("Token is empty"))
        }

        // A separate promise is needed because success or failure depends on the body content, not
        // only on whether the HTTP call succeeded.
        val promise = Promise<Unit>()
        val headers = mapOf(
            "Accept" to "application/json",
            "Authorization" to "Bearer $token"
        )

        val endpoint = "/api/v1/user/profile/$playerId/check"

        // Setting host and an empty rootPath appends the endpoint directly to baseUrl; the chained
        // promise is discarded, so callers see only the returned one.
        performRequest(
            endpoint,
            method = HttpMethod.GET,
            host = baseUrl,
            rootPath = "",
            headers = headers
        ).then { jsonData ->
            handleRealNameResponse(promise, playerId, this, jsonData)
        }.otherwise { throwable ->
            rejectWithError(promise, this, throwable)
        }

        return promise
    }

    /**
     * Traced cases: {"data":{"is_complete":1}} resolves. {"data":{"is_complete":0}}, a non-integer
     * is_complete, or data without the key all count as incomplete. {"data":null} gives the
     * null-data reason, and {} gives the missing-data reason.
     */
    fun handleRealNameResponse(promise: Promise<Unit>, playerId: String, rejectable: Rejectable, jsonData: JsonElement): Any {
        if (jsonData.jsonObject.containsKey("data")) {
            val dataElement = jsonData.jsonObject["data"]?.takeUnless { it is JsonNull } ?: return handleNullDataValue(promise)

            if (dataElement.jsonObject.containsKey("is_complete")) {
                val isCompleteOpt = JsonHelper.getJsonField(dataElement, "is_complete")?.jsonPrimitive?.intOrNull
                if (isCompleteOpt == null || isCompleteOpt == 0) {
                    return handleIncompleteInfo(promise)
                }
                return handleVerificationResult(promise, playerId)
            }
            return handleIncompleteInfo(promise)
        }

        return handleEmptyResponse(promise)
    }

    fun handleVerificationResult(promise: Promise<Unit>, playerId: String): Unit {
        val message = "1"
        // The player ID itself is the storage key; nothing is written if no engine is attached.
        SdkGlobals.storageHelper.writeValue(playerId, message)
        promise.resolve(Unit)
    }

    fun handleNullDataValue(promise: Promise<Unit>): Unit {
        val reason = HHGamesUnRealNameReason("The 'data' node has no value.")
        promise.reject(reason)
    }

    fun handleEmptyResponse(promise: Promise<Unit>): Unit {
        val reason = HHGamesUnRealNameReason("The 'data' node is missing.")
        promise.reject(reason)
    }

    fun handleIncompleteInfo(promise: Promise<Unit>): Unit {
        val reason = HHGamesUnRealNameReason("User info is not complete")
        promise.reject(reason)
    }

    fun rejectWithError(promise: Promise<Unit>, promiseInterface: PromiseInterface<*>, throwable: Throwable): Unit {
        // When the throwable has no message, the fallback text is used.
        val reason = HHGamesUnRealNameReason(throwable.message ?: "Unknow")
        promise.reject(reason)
    }
}
