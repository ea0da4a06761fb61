/*
 * Collects request headers by name; adding a key again replaces its earlier value.
 */
package com.ralledor.core.network

class RestfulHttpRequestHeaderBuilder {

    var headers: MutableMap<String, String> = mutableMapOf()

    fun add(key: String, value: String) {
        headers[key] = value
    }
}
