/*
 * Connection kinds that NetUtils reports, from Wi-Fi to mobile generations.
 */
package com.ralledor.sdk.utils

enum class NetworkType {
    UNKNOWN,
    WIFI,
    DATA2G,
    DATA3G,
    DATA4G,
    DATA5G
}
