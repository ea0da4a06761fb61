/*
 * Process-wide key-value store for package settings. Four reserved keys return live network or
 * advertising values, and every other key is read from a map filled by put.
 */
package com.ralledor.sdk.entity

import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.utils.NetUtils
import com.ralledor.sdk.utils.other.FirebaseSdkUtil

class PackageSettings {
    companion object {
        /**
         * Shared by all callers for the life of the process; put overwrites an existing key.
         */
        private val values = mutableMapOf<String, String>()

        var adID = ""

        /**
         * Missing keys are logged and reported as a crash, then yield an empty string, so callers
         * can't tell an absent key from a stored empty value.
         */
        operator fun get(key: String): String {
            if (key.isEmpty()) return ""
            if (key == "networkEnvironment") {
                return NetUtils.getNetworkTypeString()
            } else if (key == "networkOperator") {
                return NetUtils.getSimNetworkOperator()
            } else if (key == "adid") {
                return adID
            } else if (key == "clientIp") {
                return NetUtils.getLocalIp()
            }
            return values[key] ?: run {
                mdebug("Resources config NotFoundException string $key")
                FirebaseSdkUtil.logCrash("Resources config NotFoundException string $key")
                ""
            }
        }

        fun put(key: String, value: String) {
            values[key] = value
        }
    }
}
