/*
 * Links each mediation platform to its lowercase platform string and finds the entry for a given
 * text, ignoring case.
 */
package com.ralledor.core.entities

enum class AdMediation(val platform: String) {

    ADMOB("admob"),
    APPLOVIN_MAX("applovin_max"),
    IRON_SOURCE("iron_source"),
    UNKNOW("unknown"),
    ;

    companion object {
        fun getEnumByValue(needle: String): AdMediation {
            if (needle.isEmpty()) return UNKNOW
            // Only the needle is lowercased, so "AdMob" finds ADMOB and any text with no match
            // gives UNKNOW.
            return entries.find { it.platform == needle.lowercase() } ?: UNKNOW
        }

        fun hasValue(needle: String): Boolean {
            if (needle.isEmpty()) return false
            // UNKNOW is an entry, so hasValue("unknown") returns true.
            return entries.any { it.platform == needle.lowercase() }
        }
    }
}
