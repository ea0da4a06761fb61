/*
 * Collects query parameters, and adding an existing key overwrites it.
 */
package com.ralledor.core.network

class RestfulHttpRequestQueryParameterBuilder {

    var parameters: MutableMap<String, String> = mutableMapOf()

    fun add(key: String, data: String) {
        parameters[key] = data
    }
}
