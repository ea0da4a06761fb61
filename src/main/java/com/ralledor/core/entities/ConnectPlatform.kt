/*
 * Maps platform identifier strings to connection options: ALL plus entries reusing identifiers
 * from Platform and RevealedPlatform. Lookup lowercases the input and falls back to a
 * caller-supplied default when nothing matches.
 */
package com.ralledor.core.entities

enum class ConnectPlatform(val platform: String) {
    ALL("all"),
    EMAIL(RevealedPlatform.EMAIL.platform),
    FACEBOOK(Platform.FACEBOOK.platform),
    APPLE(Platform.APPLE.platform),
    GOOGLE(Platform.GOOGLE.platform),
    LINE(Platform.LINE.platform),
    KAKAO(Platform.KAKAO.platform),
    VK(Platform.VK.platform),;

    companion object {

        /**
         * Empty input is rejected early; otherwise the lowercased needle must equal some entry's
         * identifier.
         */
        private fun hasValue(needle: String) = when {
            needle.isEmpty() -> false
            else -> ConnectPlatform.entries.any { it.platform == needle.lowercase() }
        }

        fun getEnumByValue(needle: String, default: ConnectPlatform): ConnectPlatform {
            return when {
                // first cannot throw here because hasValue confirmed a match; e.g. "ALL"
                // lowercases to "all" and returns ALL, while "" returns default.
                hasValue(needle) -> ConnectPlatform.entries.first { it.platform == needle.lowercase() }
                else -> default
            }
        }
    }
}
