/*
 * Builds the game configuration from a JSON element or its string form, reading every field once
 * at construction. Plain fields fall back to false, an empty string or browser type 2. The
 * nullable ones stay null when their key is absent, so absence stays visible. The private
 * companion holds the parsing and lookup helpers that the initializers share.
 */
package com.ralledor.core.entities

import com.ralledor.core.logging.merror
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The game's configuration from the server (GET .../configurations), as fetched or as stored
 * under "remoteGameConfig". A missing or malformed field keeps its default.
 */
class RemoteGameConfig(element: JsonElement) : GameConfigBase() {

    /**
     * Text that fails to parse becomes an empty object, so every field takes its fallback instead
     * of the constructor throwing.
     */
    constructor(string: String) : this(parse(string))

    val shouldConfirmAgreement: Boolean = element.get<Boolean>("shouldConfirmAgreement") ?: false
    val silenceLoginAllowed: Boolean = element.get<Boolean>("silenceLoginAllowed") ?: false
    val isInEU: Boolean = element.get<Boolean>("isInEU") ?: false
    val loginHistoryAllowed: Boolean = element.get<Boolean>("loginHistoryAllowed") ?: false
    val chargeAllowed: Boolean = element.get<Boolean>("chargeAllowed") ?: false
    val tpAllowed: Boolean = element.get<Boolean>("tpAllowed") ?: false
    val tpContent: String = element.get<String>("tpContent") ?: ""
    val tpGuide: String = element.get<String>("tpGuide") ?: ""
    val tpContentShowType: BrowserType = browserType(element, "tpContentShowType")
    val tpGuideShowType: BrowserType = browserType(element, "tpGuideShowType")
    val orderDetailsUrl: String = element.get<String>("orderDetailsUrl") ?: ""
    val orderDetailsShowType: BrowserType = browserType(element, "orderDetailsShowType")
    val rechargeOfficialWebsite: String = element.get<String>("rechargeOfficialWebsite") ?: ""
    val rechargeOfficialWebsiteShowType: BrowserType = browserType(element, "rechargeOfficialWebsiteShowType")
    /**
     * Only an absent key gives null; a present key is read like the other show types, so it falls
     * back to 2 when get yields null.
     */
    val alternativeBillingShowType: BrowserType? =
        if (has(element, "alternativeBillingShowType")) browserType(element, "alternativeBillingShowType") else null
    val country: String = element.get<String>("country") ?: ""
    /**
     * Unlike country, these keep null when get yields null instead of taking a default.
     */
    val country3: String? = element.get<String>("country3")
    val maxRetentionDays: Int? = element.get<Int>("maxRetentionDays")
    val hhgameRealNameAuthentication: Boolean = element.get<Boolean>("hhgameRealNameAuthentication") ?: false
    val facebookAllowed: Boolean = element.get<Boolean>("facebookAllowed") ?: false
    val googleAllowed: Boolean = element.get<Boolean>("googleAllowed") ?: false
    val vkAllowed: Boolean = element.get<Boolean>("vkAllowed") ?: false
    val lineAllowed: Boolean = element.get<Boolean>("lineAllowed") ?: false
    val kakaoAllowed: Boolean = element.get<Boolean>("kakaoAllowed") ?: false
    val emailAllowed: Boolean = element.get<Boolean>("emailAllowed") ?: false
    val supportAllowed: Boolean = element.get<Boolean>("supportAllowed") ?: false
    val personalCenterLinkAccountAllowed: Boolean = element.get<Boolean>("personalCenterLinkAccountAllowed") ?: false
    val ageSignalsAllowed: Boolean? = element.get<Boolean>("ageSignalsAllowed")
    val ageSignalsCacheSeconds: Int? = element.get<Int>("ageSignalsCacheSeconds")
    /**
     * Null when the key is missing; a present string goes to getEnumByValue with UNKNOWN passed as
     * its fallback.
     */
    val recommendLoginPlatform: RevealedPlatform? = element.get<String>("recommendLoginPlatform")
        ?.let { RevealedPlatform.getEnumByValue(it, RevealedPlatform.UNKNOWN) }

    /** Weights per mediation platform, e.g. {"admob": 1, "applovin_max": 3}. */
    val adMediationRandom: WeightedRandom? = objectOf(element, "adMediationRandom")?.let { weights ->
        WeightedRandom(weights.mapValues { it.value.jsonPrimitive.intOrNull ?: 0 })
    }
    /**
     * Only a JSON object under the key is parsed; an array, a primitive or an absent key gives
     * null.
     */
    val integrityConfig: IntegrityConfig? = objectOf(element, "integrityConfig")?.let { IntegrityConfig(it) }

    /** Set from the common configs when they arrive; the configuration itself may hold them too. */
    var dynamicTerms: DynamicTerms? = objectOf(element, "dynamicTerms")?.let { DynamicTerms(it) }
    /**
     * Receives the whole configuration element, not a sub-object, so SocialMedia reads its keys
     * from the top level.
     */
    var socialMedia: SocialMedia = SocialMedia(element)

    private companion object {
        // Any parse exception is logged through merror and swallowed.
        fun parse(string: String): JsonElement = try {
            Json.parseToJsonElement(string)
        } catch (e: Exception) {
            merror("RemoteGameConfig: parseToJsonElement error: $e")
            JsonObject(emptyMap())
        }

        // True for any present key, including one that holds JSON null; false when the element is
        // not an object.
        fun has(element: JsonElement, key: String): Boolean =
            (element as? JsonObject)?.containsKey(key) == true

        // Both casts use as?, so a non-object element or a non-object value yields null instead of
        // throwing.
        fun objectOf(element: JsonElement, key: String): JsonObject? =
            (element as? JsonObject)?.get(key) as? JsonObject

        // An absent key reads as 2; for example, a config without tpGuideShowType gets
        // BrowserType.getEnumByValue(2).
        fun browserType(element: JsonElement, key: String): BrowserType =
            BrowserType.getEnumByValue(element.get<Int>(key) ?: 2)
    }
}
