/*
 * Enumerates ad formats, with a separate constant for the combined interstitial-rewarded format.
 */
package com.ralledor.core.entities

enum class AdType {
    REWARDED, BANNER, INTERSTITIAL, MREC, NATIVE, APPOPEN, INTERSTITIAL_REWARDED,
}
