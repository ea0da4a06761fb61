/*
 * Builds lookup tables of third-party tokens and ad unit IDs from a JSON object whose "tokens"
 * member holds nested string maps. Any constructor but the empty one funnels its input into
 * reload, which fills four public token maps with keys as given and seven private ad-type tables
 * keyed by mediation, then by lowercased unit name. findAdUnitId and findAllAdUnitId only read
 * those tables. Calling reload again merges into the same maps rather than replacing them.
 */
package com.ralledor.core.entities

import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.merror
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ThirdPartyTokens {

    constructor()

    /**
     * An empty string yields empty maps; malformed JSON makes Json.parseToJsonElement throw out of
     * the constructor.
     */
    constructor(data: String): this() {
        if (data.isEmpty()) {
            return
        }
        val element = Json.parseToJsonElement(data)
        mdebug("ThirdPartyTokens: ${element.toString()}")
        reload(element)
    }

    constructor(element: JsonElement): this() {
        reload(element)
    }

    // tokens
    public var adjust: MutableMap<String, String> = mutableMapOf()
    public var facebook: MutableMap<String, String> = mutableMapOf()
    public var firebase: MutableMap<String, String> = mutableMapOf()
    public var tiktok: MutableMap<String, String> = mutableMapOf()

    // ad unit ids per mediation, keyed by lowercase ad unit name
    private val adRewarded: MutableMap<AdMediation, MutableMap<String, String>> = mutableMapOf()
    private val adAppOpen: MutableMap<AdMediation, MutableMap<String, String>> = mutableMapOf()
    private val adBanner: MutableMap<AdMediation, MutableMap<String, String>> = mutableMapOf()
    private val adInterstitial: MutableMap<AdMediation, MutableMap<String, String>> = mutableMapOf()
    private val adMREC: MutableMap<AdMediation, MutableMap<String, String>> = mutableMapOf()
    private val adNative: MutableMap<AdMediation, MutableMap<String, String>> = mutableMapOf()
    /**
     * Only the ADMOB mediation ever fills this table, from "admobInterstitialRewarded".
     */
    private val adInterstitialRewarded: MutableMap<AdMediation, MutableMap<String, String>> = mutableMapOf()

    /**
     * Creates the inner map for a mediation on its first entry and lowercases each unit name, so
     * "MainReward" is stored as "mainreward" to match findAdUnitId. Any exception, such as a
     * non-object value, is logged and swallowed, keeping the entries already added.
     */
    private fun parseAdMap(tokens: JsonElement, key: String, mediation: AdMediation, map: MutableMap<AdMediation, MutableMap<String, String>>) {
        try {
            tokens.jsonObject[key]?.jsonObject?.forEach { (name, id) ->
                if (!map.containsKey(mediation)) {
                    map[mediation] = mutableMapOf()
                }
                map[mediation]!![name.lowercase()] = id.jsonPrimitive.content
            }
        } catch (e: Exception) {
            merror("parseAdMap error: $key, $mediation, $e")
        }
    }

    /**
     * Keys are stored without lowercasing. There is no try/catch, so a non-object value or a
     * nested non-primitive throws out of reload.
     */
    private fun parseMap(tokens: JsonElement, key: String, map: MutableMap<String, String>) {
        tokens.jsonObject[key]?.jsonObject?.forEach { (name, id) ->
            map[name] = id.jsonPrimitive.content
        }
    }

    /**
     * Lookup ignores the case of adUnitName. It returns an empty string when the mediation has no
     * table for the type or the name is absent.
     */
    fun findAdUnitId(adUnitName: String, adType: AdType, adMediation: AdMediation): String {
        val name = adUnitName.lowercase()
        var id = ""
        when(adType) {
            AdType.REWARDED -> {
                id = adRewarded[adMediation]?.get(name) ?: ""
            }
            AdType.APPOPEN -> {
                id = adAppOpen[adMediation]?.get(name) ?: ""
            }
            AdType.BANNER -> {
                id = adBanner[adMediation]?.get(name) ?: ""
            }
            AdType.INTERSTITIAL -> {
                id = adInterstitial[adMediation]?.get(name) ?: ""
            }
            AdType.MREC -> {
                id = adMREC[adMediation]?.get(name) ?: ""
            }
            AdType.NATIVE -> {
                id = adNative[adMediation]?.get(name) ?: ""
            }
            AdType.INTERSTITIAL_REWARDED -> {
                id = adInterstitialRewarded[adMediation]?.get(name) ?: ""
            }
        }
        mdebug("findAdUnitId: $adUnitName, $adType, $adMediation, -> $id")
        return id
    }

    fun findAllAdUnitId(adType: AdType, adMediation: AdMediation): Array<String> {
        val map = when(adType) {
            AdType.REWARDED -> { adRewarded }
            AdType.APPOPEN -> { adAppOpen }
            AdType.BANNER -> { adBanner }
            AdType.INTERSTITIAL -> { adInterstitial }
            AdType.MREC -> { adMREC }
            AdType.NATIVE -> { adNative }
            AdType.INTERSTITIAL_REWARDED -> { adInterstitialRewarded }
        }
        // distinct collapses names that share one ID, so two names both mapped to "abc" give a
        // one-element array. A mediation with no entries gives an empty array.
        return map[adMediation]?.values?.distinct()?.toTypedArray() ?: arrayOf()
    }

    /**
     * Maps are never cleared, so keys missing from new data survive and repeated keys are
     * overwritten. A missing "tokens" member changes nothing, while a non-object element throws.
     */
    fun reload(element: JsonElement) {
        val tokens = element.jsonObject["tokens"]
        if (tokens != null) {
            parseMap(tokens, "adjust", adjust)
            parseMap(tokens, "facebook", facebook)
            parseMap(tokens, "firebase", firebase)
            parseMap(tokens, "tiktok", tiktok)

            // No AppLovin MAX key feeds adInterstitialRewarded, so lookups for that type and
            // mediation return "".
            val applovinMax = AdMediation.APPLOVIN_MAX
            parseAdMap(tokens, "applovinMaxRewarded", applovinMax, adRewarded)
            parseAdMap(tokens, "applovinMaxAppOpen", applovinMax, adAppOpen)
            parseAdMap(tokens, "applovinMaxBanner", applovinMax, adBanner)
            parseAdMap(tokens, "applovinMaxInterstitial", applovinMax, adInterstitial)
            parseAdMap(tokens, "applovinMaxMREC", applovinMax, adMREC)
            parseAdMap(tokens, "applovinMaxNative", applovinMax, adNative)

            val admob = AdMediation.ADMOB
            parseAdMap(tokens, "admobRewarded", admob, adRewarded)
            parseAdMap(tokens, "admobAppOpen", admob, adAppOpen)
            parseAdMap(tokens, "admobBanner", admob, adBanner)
            parseAdMap(tokens, "admobInterstitial", admob, adInterstitial)
            parseAdMap(tokens, "admobNative", admob, adNative)
            parseAdMap(tokens, "admobInterstitialRewarded", admob, adInterstitialRewarded)
        }
    }
}
