/*
 * Carries out RestfulHttpEngine requests with Fuel. It sets method, headers and timeout, and
 * attaches a body only for POST, PUT and PATCH. Fuel's single callback is mapped onto onSuccess or
 * onError, and the returned helper lets a caller wait.
 */
package com.ralledor.core.network

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Method
import com.ralledor.core.utils.Waitable

class FuelHttpEngine : RestfulHttpEngine {

    override fun requestAsync(
        uri: String,
        onSuccess: (RestfulHttpResponse) -> Unit,
        onError: (Throwable) -> Unit,
        method: HttpMethod,
        headers: Map<String, String>,
        data: Map<String, Any>,
        timeoutInMillisecond: Long
    ): Waitable {
        // HttpMethod names must match Fuel's Method names, since valueOf throws on any other.
        val httpMethod = Method.valueOf(method.toString())
        val r = Fuel.request(method = httpMethod, path = uri, parameters = null)
            .timeout(
                timeoutInMillisecond.toInt()
            )
        headers.forEach {
            r.set(header = it.key, value = it.value!!)
        }
        if (method == HttpMethod.POST
            || method == HttpMethod.PUT
            || method == HttpMethod.PATCH
        ) {
            // A JSON_BODY entry is sent raw: a ByteArray as bytes, a String as text, anything else
            // as an empty body. Without that key the map is sent as parameters.
            if (data.containsKey("JSON_BODY")) {
                val content = data["JSON_BODY"]
                if(content is ByteArray){
                    r.body(content)
                }else{
                    r.body(if(content is String) content else "")
                }
            } else {
                r.parameters = data.toList()
            }
        }
        val req = r.response { _, response, result ->
            val (_, error) = result
            val body = response.body().asString("text/plain")
            // On failure the server's body, when present, becomes the error message; otherwise
            // Fuel's own message is used.
            if (error != null) {
                if (response.body().isEmpty()) {
                    onError(Throwable(error.message))
                } else {
                    onError( Throwable(body))
                }
            } else {
                onSuccess( RestfulHttpResponse(response.statusCode, body))
            }
        }
        return FuelBlockingHelper(req)
    }
}
