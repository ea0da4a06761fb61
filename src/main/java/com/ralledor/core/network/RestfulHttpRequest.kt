/*
 * Describes an HTTP request built with Kotlin lambda blocks: the top-level function creates an
 * instance, runs the block on it and returns it. The nested builder functions each replace the
 * data, headers or query parameters as a whole. The uri property rebuilds the URL from scheme,
 * host, path and encoded query on every read.
 */
package com.ralledor.core.network

import java.net.URLEncoder

fun RestfulHttpRequest(init: RestfulHttpRequest.() -> Unit): RestfulHttpRequest {
    val httpRequest = RestfulHttpRequest()
    httpRequest.init()
    return httpRequest
}

class RestfulHttpRequest {

    var host: String = ""
    var path: String = ""
    var scheme: HttpScheme = HttpScheme.HTTPS
    var method: HttpMethod = HttpMethod.GET
    var data: Map<String, Any> = mapOf<String, Any>()
    var headers: Map<String, String> = mapOf<String, String>()
    var timeoutInMillisecond: Long = 10000
    var followRedirects: Boolean = true


    fun dataBuilder(init: RestfulHttpRequestPostDataBuilder.() -> Unit) {
        val builder = RestfulHttpRequestPostDataBuilder()
        builder.init()
        data = builder.postData
    }


    val uri: String get() {
        var url = if (host.startsWith("http")) "" else scheme.value + "://"
        url += host + path
        if (queryParameters.isNotEmpty()) {
            if (url.indexOf("?") < 0) url += "?"
            else if (!url.endsWith("?") && !url.endsWith("&")) url += "&"
            for ((key, value) in queryParameters) {
                url += "$key=${URLEncoder.encode(value, "UTF-8")}&"
            }
        }
        return url
    }

    fun headerBuilder(init: RestfulHttpRequestHeaderBuilder.() -> Unit) {
        val builder = RestfulHttpRequestHeaderBuilder()
        builder.init()
        headers = builder.headers
    }

    /**
     * Set only through parameterBuilder, so the URL carries no query until that is called.
     */
    private var queryParameters = mapOf<String, String>()
    fun parameterBuilder(init: RestfulHttpRequestQueryParameterBuilder.() -> Unit) {
        val builder = RestfulHttpRequestQueryParameterBuilder()
        builder.init()
        queryParameters = builder.parameters
    }

}
