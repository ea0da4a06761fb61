/*
 * Mirrors a subset of Platform values by their platform string and looks entries up from such
 * strings.
 */
package com.ralledor.core.entities

enum class RevealedPlatform(val platform: String){
    DEVICE(Platform.DEVICE.platform),
    EMAIL(Platform.EMAIL.platform),
    PHONE(Platform.PHONE.platform),
    FACEBOOK(Platform.FACEBOOK.platform),
    APPLE(Platform.APPLE.platform),
    GOOGLE(Platform.GOOGLE.platform),
    LINE(Platform.LINE.platform),
    VK(Platform.VK.platform),
    KAKAO(Platform.KAKAO.platform),
    UNKNOWN(Platform.UNKNOWN.platform);

    companion object{
        fun hasValue(needle: String): Boolean{
            if(needle.isEmpty()){
                return false
            }
            // Only the needle is lowercased before the exact comparison with each entry's platform
            // string.
            return entries.any { it.platform == needle.lowercase() }
        }

        fun getEnumByValue(needle: String, default: RevealedPlatform): RevealedPlatform {
            // An empty or unmatched needle returns the caller's default rather than UNKNOWN.
            if(hasValue(needle)){
                val rv = entries.find { it.platform == needle.lowercase()};
                if(rv != null) return rv
            }
            return default
        }
    }
}
