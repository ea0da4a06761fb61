/*
 * Lists the supported social platforms, each with a platform string; some strings come from
 * RevealedPlatform. Incoming text is checked against these strings and then turned back into a
 * constant.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Serializable

@Serializable
enum class SocialPlatform(val platform: String) {
    FACEBOOK(RevealedPlatform.FACEBOOK.platform),
    LINE(RevealedPlatform.LINE.platform),
    VK(RevealedPlatform.VK.platform),
    WHATSAPP("whatsapp"),
    KAKAO(RevealedPlatform.KAKAO.platform),
    MESSENGER("messenger"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Returns default when hasValue rejects the needle. Otherwise it resolves the uppercased
         * needle by constant name, so "Line" becomes LINE. valueOf throws if a platform string
         * does not match its constant's name.
         */
        fun getEnumByValue(needle: String, default: SocialPlatform): SocialPlatform {
            var e = default
            if (hasValue(needle)) {
                e = valueOf(needle.uppercase())
            }
            return e
        }

        /**
         * Returns false early on empty input. Otherwise it compares the lowercased needle with
         * each entry's platform string, so "UNKNOWN" also matches.
         */
        fun hasValue(needle: String): Boolean {
            if (needle.isEmpty()) return false
            for (e in entries) {
                if (e.platform == needle.lowercase()) {
                    return true
                }
            }
            return false
        }
    }
}
