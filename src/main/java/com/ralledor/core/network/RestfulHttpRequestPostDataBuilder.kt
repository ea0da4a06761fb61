/*
 * Collects form data pairs, and a repeated key keeps its last value.
 */
package com.ralledor.core.network

class RestfulHttpRequestPostDataBuilder {

    var postData: MutableMap<String, String> = mutableMapOf()

    fun add(key: String, data: String) {
        postData[key] = data
    }
}
