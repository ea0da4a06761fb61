/*
 * Adapts Fuel's Client interface to an OkHttpClient, by default the DNS-over-HTTPS client from
 * DohProvider. executeRequest copies Fuel's URL, headers, method and body into an OkHttp request
 * and runs it synchronously. It then loads the whole response body into memory and returns it as a
 * Fuel Response. FuelHttpEngine.setHttpClient installs an instance on FuelManager, so Fuel
 * requests are sent through it.
 */
package com.ralledor.sdk.network.doh

import com.github.kittinunf.fuel.core.Body
import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.ralledor.core.logging.mdebug
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.OutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Name: FuelOkHttpClient
 * Description: A OkHttp 4.x client adapter for the Fuel HTTP library. Allows Fuel to
 * use a configured OkHttpClient (e.g., with DoH support) for request execution.
 * Handles request construction, execution, and response conversion to Fuel's model.
 */
class FuelOkHttpClient(
    private val okHttp: OkHttpClient = DohProvider.okHttpClient
) : Client {
    override fun executeRequest(request: Request): Response {
        val builder = okhttp3.Request.Builder().url(request.url)
        request.headers.forEach { entry ->
            val key = entry.key
            // Several values for one header are joined with commas, e.g. ["a","b"] becomes "a,b";
            // header() replaces any earlier value, so each key is sent once.
            val value = entry.value.joinToString(",")
            if (key.isNotEmpty() && value.isNotEmpty()) {
                builder.header(key, value)
            }
        }
        val method = request.method.value
        val bodyRequest = when {
            // Only POST, PUT and PATCH get a body, always typed application/json whatever
            // Content-Type Fuel holds; other methods pass null, since OkHttp rejects a body on
            // GET.
            method in listOf("POST", "PUT", "PATCH") && request.body != null -> {
                request.body.toByteArray().toRequestBody("application/json".toMediaType())
            }
            else -> null
        }
        builder.method(request.method.value, bodyRequest)
        // Blocks the calling thread until the response arrives; an IOException from OkHttp
        // propagates to Fuel's caller.
        val okResponse = okHttp.newCall(builder.build()).execute()
        mdebug("FuelOkHttpClient -> executeRequest -> Received OkHttp Response -> code: ${okResponse.code}, message: ${okResponse.message}, headers: ${okResponse.headers}, body: ${okResponse.body}")
        val body = object : Body {
            private var consumed = false
            // fully load the response body into memory
            private val bytes = okResponse.body?.bytes() ?: byteArrayOf()
            override val length: Long? = bytes.size.toLong()
            override fun isEmpty() = bytes.isEmpty()
            override fun isConsumed() = consumed
            override fun toByteArray(): ByteArray {
                consumed = true
                return bytes
            }
            override fun toStream(): InputStream {
                consumed = true
                return ByteArrayInputStream(bytes)
            }
            // contentType is ignored; the bytes are always decoded as UTF-8.
            override fun asString(contentType: String?): String {
                consumed = true
                return bytes.toString(Charsets.UTF_8)
            }
            override fun writeTo(outputStream: OutputStream): Long {
                outputStream.write(bytes)
                consumed = true
                return bytes.size.toLong()
            }
        }
        // Build Fuel Response
        return Response(
            url = request.url,
            statusCode = okResponse.code,
            responseMessage = okResponse.message,
            headers = Headers.from(okResponse.headers.toMultimap()),
            contentLength = body.length ?: 0L,
            body = body
        )
    }
}
