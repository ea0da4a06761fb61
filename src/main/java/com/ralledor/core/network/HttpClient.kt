/*
 * Turns a RestfulHttpRequest into a RestfulHttpPromise over the given engine; the request is sent
 * as soon as that promise is constructed.
 */
package com.ralledor.core.network

class HttpClient(private val engine: RestfulHttpEngine) {
    fun sendAsync(request: RestfulHttpRequest): RestfulHttpPromise {
        return  RestfulHttpPromise(
            engine=this.engine,
            uri = request.uri,
            method = request.method,
            headers = request.headers,
            data = request.data,
            timeoutInMillisecond = request.timeoutInMillisecond
        )
    }
}
