/*
 * Lists the two URL schemes with their lowercase text.
 */
package com.ralledor.core.network

enum class HttpScheme(val value: String) {
    HTTP("http"),
    HTTPS("https"),
}
