/*
 * Maps agent codes to entries and picks the current agent from the remote game config.
 */
package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals

enum class RegionalAgent(val value: String) {
    HHGAMES("VN_HHGAMES"),
    UNKNOWN("--");

    companion object {
        fun getEnumByValue(value: String): RegionalAgent {
            if (value.isEmpty()) {
                return UNKNOWN
            }

            entries.forEach {
                // Case does not matter, so "vn_hhgames" gives HHGAMES.
                if (it.value.equals(value, ignoreCase = true)) {
                    return it
                }
            }
            return UNKNOWN
        }

        val current: RegionalAgent get() {

            // A missing config, or a flag that is not true, yields UNKNOWN.
            if(SdkGlobals.remoteGameConfig?.hhgameRealNameAuthentication == true){
                return HHGAMES
            }

            return UNKNOWN
        }
    }
}
