/*
 * Contract for starting an HTTP request that reports through callbacks and returns a Waitable;
 * defaults are GET and a 10000 ms timeout.
 */
package com.ralledor.core.network

import com.ralledor.core.utils.Waitable

interface RestfulHttpEngine{
    fun requestAsync(
        uri: String,
        onSuccess: (RestfulHttpResponse)-> Unit,
        onError: (Throwable)-> Unit,
        method: HttpMethod = HttpMethod.GET,
        headers: Map<String, String> = mapOf(),
        data: Map<String, Any> = mapOf(),
        timeoutInMillisecond: Long = 10000
    ): Waitable
}
