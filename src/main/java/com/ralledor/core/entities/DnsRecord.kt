package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals
import kotlinx.serialization.Serializable

/**
 * A DNS record that associates a hostname with an IP address.
 *
 * @property hostname The resolved domain name.
 * @property ip The IP address associated with the hostname.
 * @property timestamp The timestamp stored with this record.
 */
@Serializable
class DnsRecord(
    val hostname: String,
    val ip: String,
    val timestamp: Int
) {
    /**
     * Returns the serialized string form of this record.
     */
    override fun toString(): String {
        val isSandbox = SdkGlobals.sandbox
        // String interpolation and logging of this record produce its JSON using the shared
        // SdkGlobals.sdkJson configuration, not a field listing.
        return SdkGlobals.sdkJson.encodeToString(serializer(), this)
    }
}
