/*
 * Fetches game settings from the server through performRequest, which comes from BaseApiClient,
 * and builds each endpoint from the game code in SdkGlobals.buildClientInfo(). Each fetch chains a
 * companion handler on the returned promise, and that handler turns the JSON into the resolved
 * value. The configuration, common-config and third-party-token handlers also save the raw JSON
 * through SdkGlobals.storageHelper under a fixed key. SdkGlobals reads the "remoteGameConfig" and
 * "third-party-tokens" keys back when its in-memory copies are missing. The common-config handler
 * changes the current remote config in place, so it only has an effect once a config exists in
 * memory or in storage.
 */
package com.ralledor.core

import com.ralledor.core.entities.DynamicTerms
import com.ralledor.core.entities.PlayIntegrityStatus
import com.ralledor.core.entities.RemoteGameConfig
import com.ralledor.core.entities.SocialMedia
import com.ralledor.core.network.HttpMethod
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.Rejectable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ConfigApi(httpEngine: RestfulHttpEngine) : BaseApiClient(httpEngine) {

    /**
     * The language segment of the endpoint makes the response specific to SdkGlobals.language at
     * call time.
     */
    fun fetchCommonConfigs(): PromiseInterface<SocialMedia> {
        // buildClientInfo() builds a whole ClientInfo, including device settings and remote
        // config, even though only gameCode is used here.
        val gameCode = SdkGlobals.buildClientInfo().gameCode
        val language = SdkGlobals.language.lang
        val endpoint = "/game/$gameCode/$language/common-configs"

        return performRequest(
            endpoint,
            method = HttpMethod.GET,
            rootPath = "/api/v2.0"
        ).then { socialMediaData ->
            onSocialMediaLoaded(this, socialMediaData)
        }
    }

    fun fetchConfigurations(): PromiseInterface<RemoteGameConfig> {
        val gameCode = SdkGlobals.buildClientInfo().gameCode
        val endpoint = "/game/$gameCode/configurations"

        return performRequest(
            endpoint,
            method = HttpMethod.GET,
            rootPath = "/api/v2.0"
        ).then { json ->
            onConfigurationsLoaded(this, json)
        }
    }

    fun fetchThirdPartyTokens(): PromiseInterface<Unit> {
        val gameCode = SdkGlobals.buildClientInfo().gameCode
        val endpoint = "/game/$gameCode/third-party-tokens"

        // rootPath is omitted here, so performRequest's default applies instead of "/api/v2.0".
        return performRequest(
            endpoint,
            method = HttpMethod.GET
        ).then { json ->
            onThirdPartyTokensLoaded(this, json)
        }
    }

    /**
     * The params map is sent as the POST body, and rootPath is not given, so the default root
     * applies, as in fetchThirdPartyTokens.
     */
    fun verifyIntegrity(token: String): PromiseInterface<PlayIntegrityStatus> {
        val gameCode = SdkGlobals.buildClientInfo().gameCode
        val endpoint = "/game/$gameCode/verifyIntegrity"
        val params = mapOf<String, Any>("integrityToken" to token)

        return performRequest(endpoint, params, HttpMethod.POST)
            .then { json ->
                parseIntegrityStatus(this, json)
            }
    }

    companion object {

        /**
         * Saves under the same key that the SdkGlobals.remoteGameConfig getter reads from, but
         * returns a new object and does not replace the instance already cached in SdkGlobals.
         */
        private fun onConfigurationsLoaded(rejectable: Rejectable, jsonElement: JsonElement): RemoteGameConfig {
            val jsonString = Json.encodeToString(JsonElement.serializer(), jsonElement)
            SdkGlobals.storageHelper.writeValue("remoteGameConfig", jsonString)
            return RemoteGameConfig(jsonElement)
        }

        private fun onSocialMediaLoaded(rejectable: Rejectable, jsonElement: JsonElement): SocialMedia {
            // Reading this property may load and cache the config from storage when memory holds
            // none.
            val config = SdkGlobals.remoteGameConfig
            // Dynamic terms are replaced only when the key is present, so a response without
            // "dynamicTerms" keeps the terms already held.
            if (config != null && jsonElement.jsonObject.containsKey("dynamicTerms")) {
                config.dynamicTerms = DynamicTerms(JsonHelper.getJsonField(jsonElement, "dynamicTerms"))
            }

            val jsonString = Json.encodeToString(JsonElement.serializer(), jsonElement)
            SdkGlobals.storageHelper.writeValue("socialMediaConfig", jsonString)
            val socialMedia = SocialMedia(jsonElement)
            // When no config exists, the social media object is still saved and returned but is
            // attached to nothing.
            config?.socialMedia = socialMedia
            return socialMedia
        }

        private fun parseIntegrityStatus(rejectable: Rejectable, json: JsonElement): PlayIntegrityStatus {
            val statusKey = "status"
            // A missing "status" defaults to "0", which falls through to UNKNOWN_ERROR.
            val statusCode = if (json.jsonObject.containsKey(statusKey)) {
                JsonHelper.getJsonField(json, statusKey).jsonPrimitive.content
            } else {
                "0"
            }
            // For example, {"status": -102} gives "-102" and then UNEVALUATED, while {"status": 5}
            // gives UNKNOWN_ERROR; a non-numeric status makes toInt() throw.
            return when (statusCode.toInt()) {
                1 -> PlayIntegrityStatus.NORMAL
                -1 -> PlayIntegrityStatus.GOOGLE_API_EXCEPTION
                -501 -> PlayIntegrityStatus.SDK_SERVER_ERROR
                -102 -> PlayIntegrityStatus.UNEVALUATED
                -101 -> PlayIntegrityStatus.UNRECOGNIZED_VERSION
                else -> PlayIntegrityStatus.UNKNOWN_ERROR
            }
        }

        private fun onThirdPartyTokensLoaded(rejectable: Rejectable, jsonElement: JsonElement) {
            val jsonString = Json.encodeToString(JsonElement.serializer(), jsonElement)
            SdkGlobals.storageHelper.writeValue("third-party-tokens", jsonString)
            // The tokens are written before the reload, so if this is the first access to the lazy
            // property, it is built from the new stored JSON and then reloaded with the same data.
            SdkGlobals.thirdPartyTokens.reload(jsonElement)
        }
    }
}
