/*
 * Helpers that default a URL to HTTPS and tell whether a host string has the form of an IP
 * address.
 */
package com.ralledor.core.network

object HttpUtil {
    fun checkScheme(url: String): String {
        return if (!url.startsWith("http:") && !url.startsWith("https:")) {
            "https://$url"
        } else {
            url
        }
    }

    fun isIpAddress(host: String): Boolean {
        val ipv4Regex = Regex("^(\\d{1,3}\\.){3}\\d{1,3}$")
        // IPv6 matches only the full eight-group form, ::1 or ::.
        val ipv6Regex = Regex("^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$|^::1$|^::$")
        return host.matches(ipv4Regex) || host.matches(ipv6Regex)
    }
}
