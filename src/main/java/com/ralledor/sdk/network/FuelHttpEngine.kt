package com.ralledor.sdk.network

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson
import com.ralledor.core.logging.merror
import com.ralledor.core.network.HttpMethod
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.network.RestfulHttpResponse
import com.ralledor.core.reasons.HttpErrorReason
import com.ralledor.core.utils.Waitable
import com.ralledor.sdk.network.doh.FuelOkHttpClient
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLHandshakeException
import okhttp3.OkHttpClient

/**
 * Name: FuelHttpEngine
 * Description: A concrete implementation on JVM using Fuel library
 */
class FuelHttpEngine : RestfulHttpEngine {
    // region - Methods
    /**
     * Description: Initialize the FuelHttpEngine.
     *
     * Ensures the HTTP client is set up exactly once using an AtomicBoolean.
     * Delegates client selection to [setHttpClient], passing the current value of [isUseDOH].
     */
    init {
        // The companion flag lets only the first instance in the process install a client. Later
        // instances keep whatever client is current, including the DoH client installed after a
        // DNS failure.
        if (initialized.compareAndSet(false, true)) {
            setHttpClient(isUseDOH.get())
        }
    }
    // endregion

    // region - Requests
    /**
     * Description: Determine whether the given throwable represents a DNS resolution issue.
     *
     * Heuristics are used to detect domain/hostname resolution failures
     * by exception type or message inspection.
     *
     * @param error The throwable to inspect for DNS resolution failure.
     *
     * @return True if the error indicates a DNS resolution problem, false otherwise.
     */
    private fun isDnsResolutionError(error: Throwable): Boolean {
        // Branch order matters. An SSLHandshakeException stops at its own branch, so the message
        // checks below never run for it, and its check is case-sensitive.
        return when {
            error is UnknownHostException -> true
            // For OkHttp, SSLHandshakeException may wrap DNS error
            error is SSLHandshakeException -> error.message?.contains("Unable to resolve host") == true
            // For other types, look for common patterns in message
            (error.message ?: "").contains("Unable to resolve host", ignoreCase = true) -> true
            (error.message ?: "").contains("UnknownHost", ignoreCase = true) -> true
            (error.message ?: "").contains("ENOTFOUND", ignoreCase = true) -> true
            (error.message ?: "").contains("No address associated with hostname", ignoreCase = true) -> true
            (error.message ?: "").contains("Host is unresolved", ignoreCase = true) -> true
            else -> false
        }
    }

    /**
     * Description: Perform an HTTP GET request.
     *
     * Builds and executes a GET request with the specified URL, headers and timeout,
     * then invokes the appropriate callback based on success or failure.
     *
     * @param uri Target endpoint URI for the GET request.
     * @param onSuccess Callback invoked on successful response; receives RestfulHttpResponse.
     * @param onError Callback invoked on failure; receives a Throwable describing the error.
     * @param method HTTP method to use. Default value is GET.
     * @param headers Map of HTTP headers to add to the request.
     * @param timeoutInMillisecond Request timeout in milliseconds.
     *
     * @return Cancellable request handle for the ongoing GET operation.
     */
    fun get(uri: String, onSuccess:(RestfulHttpResponse) -> Unit,
            onError:(Throwable) -> Unit,
            method: HttpMethod = HttpMethod.GET,
            headers: Map<String, String> = mapOf(),
            data: Map<String, Any> = mapOf(),
            timeoutInMillisecond:Long): CancellableRequest {

        // Content-Type is set first. Caller headers are applied afterwards with set, which
        // replaces the value, so a caller's Content-Type wins.
        var request = Fuel.get(uri)
            .header("Content-Type", "application/json")
        // Long.toInt wraps for values above Int.MAX_VALUE, which is about 24.8 days in
        // milliseconds.
        request = request.timeout(timeoutInMillisecond.toInt())
        for(h in headers){
            request.set(h.key, h.value)
        }

        return request.response{ _, response, result ->
            val (_, error) = result
            // The body is read before the error check so that a failed call can report the
            // server's response text.
            val body = response.body().asString("text/plain")

            if (error != null) {

                // On failure, a non-empty server body becomes the error message. An empty body
                // falls back to Fuel's own error message.
                if (response.body().isEmpty()){
                    onError(Throwable(error.message))
                } else {
                    onError(Throwable(body))
                }
            }
            else {
                onSuccess(RestfulHttpResponse(response.statusCode, body))
            }
        }
    }

    /**
     * Description: Perform an HTTP POST request.
     *
     * Serializes the provided data to JSON and includes it as the request body,
     * then executes the request with proper headers and timeout settings.
     *
     * @param uri Target endpoint URI for the POST request.
     * @param onSuccess Callback invoked on successful response; receives RestfulHttpResponse.
     * @param onError Callback invoked on failure; receives a Throwable describing the error.
     * @param method HTTP method to use. Default value is POST.
     * @param headers Map of HTTP headers to add to the request.
     * @param data Key-value pairs to serialize as the request body.
     * @param timeoutInMillisecond Request timeout in milliseconds.
     *
     * @return Cancellable request handle for the ongoing POST operation.
     */
    fun post(uri: String, onSuccess:(RestfulHttpResponse) -> Unit,
             onError:(Throwable) -> Unit,
             method: HttpMethod = HttpMethod.POST,
             headers: Map<String, String> = mapOf(),
             data: Map<String, Any> = mapOf(),
             timeoutInMillisecond:Long): CancellableRequest {

        // Gson turns an empty map into "{}", so a POST always carries a JSON body.
        val body = Gson().toJson(data)
        var request = Fuel.post(uri)
            .header("Content-Type", "application/json")
            .body(body)
        request = request.timeout(timeoutInMillisecond.toInt())
        for(h in headers){
            request.set(h.key, h.value)
        }

        return request.response{ _, response, result ->
            val (_, error) = result
            val body = response.body().asString("text/plain")

            if (error != null){
                if (response.body().isEmpty()){
                    onError(Throwable(error.message))
                } else {
                    onError(Throwable(body))
                }
            }
            else{
                onSuccess(RestfulHttpResponse(response.statusCode, body))
            }
        }
    }

    /**
     * Description: Execute an asynchronous HTTP request.
     *
     * Builds a Fuel request using the specified method, URI, headers, optional body and timeout.
     * For POST/PUT/PATCH requests, the body can be provided as JSON or falls back to JSON serialization
     * of the data map.
     *
     * @param uri Target endpoint URI for the HTTP request.
     * @param onSuccess Callback invoked on successful response; receives RestfulHttpResponse.
     * @param onError Callback invoked on failure; receives a Throwable describing the error.
     * @param method HTTP method to use.
     * @param headers Map of HTTP headers to add to the request.
     * @param data Key-value pairs to include as the request body when applicable.
     * @param timeoutInMillisecond Request timeout in milliseconds.
     *
     * @return Waitable handle for the ongoing asynchronous operation.
     */
    override fun requestAsync(
        uri: String,
        onSuccess: (RestfulHttpResponse) -> Unit,
        onError: (Throwable) -> Unit,
        method: HttpMethod,
        headers: Map<String, String>,
        data: Map<String, Any>,
        timeoutInMillisecond: Long
    ): Waitable {

        // Method.valueOf needs HttpMethod's string form to match a Fuel Method name exactly.
        // Otherwise it throws here, before any callback runs.
        val request = Fuel.request(Method.valueOf(method.toString()), uri)

        request.timeout(timeoutInMillisecond.toInt())
        headers.forEach { request.set(it.key, it.value) }
        // Only these methods get a body. For any other method, data is ignored.
        if (method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH){
            // add dynamic JSON body as String or ByteArray
            if (data.containsKey("JSON_BODY")) {
                // A "JSON_BODY" entry is sent as-is without setting Content-Type here. Values
                // other than String or ByteArray send an empty body.
                val bodyData = data["JSON_BODY"]
                when (bodyData) {
                    is ByteArray -> request.body(bodyData)
                    is String -> request.body(bodyData)
                    else -> request.body("")
                }
            } else {
                // fall back to serializing the data map as JSON
                request.set("Content-Type", "application/json")
                try {
                    val body = Gson().toJson(data)
                    request.body(body)
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                }
            }
        }

        val req = request.response{ _, response, result ->
            val (_, error) = result
            val body = response.body().asString("text/plain")

            if (error != null) {

                // If error is DNS, try changing to DOH, otherwise treat as error (indicate api failure)
                if (isDnsResolutionError(error)){
                    merror("HttpErrorReason -> DNS resolution error: ${error.message}")
                    // The -1 code marks that no HTTP response was obtained. The callback runs
                    // before the client switch, so it reports the flag as it was when the call
                    // failed.
                    onError(HttpErrorReason(-1,"DNS resolution error: ${error.message},isUseDOH:${isUseDOH.get()}",body))
                    // switch to DOH
                    if(isUseDOH.get() == false){
                        // The switch is process-wide and only affects later requests; this request
                        // is not retried. Concurrent DNS failures may each get here, and they
                        // install the same client again. Nothing in this class switches back to
                        // the normal client.
                        setHttpClient(true)
                        merror("FuelHttpEngine -> Start change to DOH client -> isUseDOH: ${isUseDOH.get()}")
                    }
                } else {
                    merror("HttpErrorReason -> isUseDOH: ${isUseDOH.get()} -> response.statusCode: ${response.statusCode}, message:${error.message}， body:$body")
                    // This uses the response's status code. A missing error message becomes an
                    // empty string.
                    onError(HttpErrorReason(response.statusCode,"${error.message?: ""},isUseDOH:${isUseDOH.get()}", body))
                }
            }
            else {
                onSuccess(RestfulHttpResponse(response.statusCode, body))
            }
        }
        // Wrapping the request lets callers block on it through await.
        return FuelBlockingHelper(req)
    }
    // endregion

    // region - Companion Object
    companion object{
        private val initialized = AtomicBoolean(false)

        /**
         * Process-wide flag that records which client was last installed through setHttpClient.
         */
        val isUseDOH = AtomicBoolean(false)

        /**
         * Description: Set the HTTP client used by [FuelHttpEngine] instances.
         *
         * The selected client is provided through [OkHttpProvider].
         * Updates the DoH flag and applies the client to Fuel's manager.
         *
         * @param isUseDOH True to use DNS-over-HTTPS client, false for normal client.
         *
         * @return The OkHttpClient that was set.
         */
        fun setHttpClient(isUseDOH: Boolean): OkHttpClient {

            // The first access to dohClient builds DohProvider's client. If that build fails,
            // DohProvider itself calls this method with false.
            val client = if (isUseDOH) OkHttpProvider.dohClient else OkHttpProvider.normalClient
            this.isUseDOH.set(isUseDOH)
            // apply client to Fuel
            FuelManager.instance.client = FuelOkHttpClient(client)
            return client
        }
    }
    // endregion
}
