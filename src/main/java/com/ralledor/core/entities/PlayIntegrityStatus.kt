/*
 * Pairs each integrity outcome with a status string and code: NORMAL positive, failures negative,
 * UNKNOWN_ERROR zero.
 */
package com.ralledor.core.entities

enum class PlayIntegrityStatus(val status: String, val value: Int) {
    NORMAL("normal", 1),
    GOOGLE_API_EXCEPTION("GOOGLE_API_EXCEPTION", -1),
    UNRECOGNIZED_VERSION("UNRECOGNIZED_VERSION", -101),
    UNEVALUATED("UNEVALUATED", -102),
    SDK_SERVER_ERROR("SDK_SERVER_ERROR", -501),
    UNKNOWN_ERROR("unknown", 0);
}
