/*
 * Builds signed HTTPS requests for the SDK's API and turns their async results into UdpApiPromise
 * outcomes. performRequest calls sendRequest, which puts identity and signature headers on a
 * RestfulHttpRequest, stores it in httpRequest and sends it through the inherited httpClient.
 * performRequest then reads that stored request back for logging and maps the response or failure
 * onto a new promise. The short overload supplies the host, root path, method and a 10000 ms
 * timeout.
 */
package com.ralledor.core

import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.merror
import com.ralledor.core.network.HttpMethod
import com.ralledor.core.network.HttpScheme
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.network.RestfulHttpPromise
import com.ralledor.core.network.RestfulHttpRequest
import com.ralledor.core.network.RestfulHttpResponse
import com.ralledor.core.reasons.HttpErrorReason
import kotlinx.serialization.json.Json

abstract class BaseApiClient(httpEngine: RestfulHttpEngine) :
    HttpClientHolder(httpEngine) {

    /**
     * Each sendRequest call overwrites this and performRequest reads it right after; reading it
     * before any send throws UninitializedPropertyAccessException.
     */
    lateinit var httpRequest: RestfulHttpRequest

    fun sendRequest(
        timeoutMillis: Long,
        method: HttpMethod,
        path: String,
        host: String,
        rootPath: String,
        postData: Map<String, Any>,
        headers: Map<String, String>
    ): RestfulHttpPromise {
        val clientInfo = SdkGlobals.buildClientInfo().toString()
        val playerToken = SdkGlobals.player?.getPlayerToken() ?: ""
        val priorityAcceptPolicy = SdkGlobals.storageHelper.readValue("priority-accept-policy")
        val timestamp = System.currentTimeMillis()
        val pureString = path.substringBefore('?')
        val currentClientInfo = SdkGlobals.buildClientInfo()
        // Only the signed value drops the query. For example, rootPath "/api/v1.0" and path
        // "/login?x=1" give "/api/v1.0/login#deviceId#gameCode#sdkVersion@timestamp", and the same
        // timestamp is sent as client-x-time.
        val clientToken = "${rootPath}$pureString#${currentClientInfo.deviceId}#${currentClientInfo.gameCode}#${currentClientInfo.sdkVersion}@$timestamp"
        // Lowercased result of the engine's md5 helper, or an empty string when the engine or its
        // toolFunctions is null.
        val clientTag = SdkGlobals.engine?.toolFunctions?.md5(clientToken)?.lowercase() ?:""
        this.httpRequest = RestfulHttpRequest {
            this.scheme = HttpScheme.HTTPS
            this.host = host
            this.path = "${rootPath}$path"
            this.method = method
            this.data = postData
            this.timeoutInMillisecond = timeoutMillis
            // Caller headers go in before the fixed SDK headers. player-token is sent empty when
            // no player is set, and priority-accept-policy is left out when storage holds an empty
            // value.
            headerBuilder {
                for ((key, value) in headers) {
                    add(key, value)
                }
                add("client-info", clientInfo)
                add("player-token", playerToken)
                add("client-x-time",timestamp.toString())
                add("client-x-tag",clientTag)
                if(priorityAcceptPolicy.isNotEmpty()) {
                    add("priority-accept-policy", priorityAcceptPolicy)
                }
            }
        }
        return this.httpClient.sendAsync(httpRequest)
    }

    /**
     * Does nothing outside developer mode. It appends status and body when a response is passed
     * and the message when a throwable is passed, then prints directly or through mdebug.
     */
    private fun logResponse(
        uri: String,
        response: RestfulHttpResponse? = null,
        e: Throwable? = null,
        directPrint: Boolean = false
    ) {
        if (SdkGlobals.isDeveloperMode()) {
            var log = "[URI]:$uri [Response]"
            // 只有传了 response 才添加这部分
            if (response != null) {
                log += " statusCode=${response.statusCode} | body=${response.body}"
            }
            // 只有传了 e 才添加这部分
            if (e != null) {
                log += " error=${e.message}"
            }
            if (directPrint) {
                mdirectPrint(LogLevel.DEBUG, log)
            } else {
                mdebug(log)
            }
        }
    }

    fun performRequest(
        timeoutMillis: Long,
        reqMethod: HttpMethod,
        path: String,
        host: String,
        rootPath: String,
        postData: Map<String, Any>,
        headers: Map<String, String>
    ): UdpApiPromise {
        // sendRequest must run first, because it assigns the httpRequest whose uri, method,
        // headers and data the log reads next.
        val promise = sendRequest(timeoutMillis, reqMethod, path, host, rootPath, postData, headers)

        // 记录 request 日志
        val uri = this.httpRequest.uri
        val method = this.httpRequest.method
        val requestHeaders = this.httpRequest.headers
        val requestData = this.httpRequest.data
        if (SdkGlobals.isDeveloperMode()) {
            var log = ""
            log += "[URI]:${uri} [Request] ${method.name} | send | headers=${requestHeaders} | postData:"
            for ((key, value) in requestData) {
                // Skipping empty keys keeps the short overload's default entry ("" to "") out of
                // the log.
                if (key.isNotEmpty()) {
                    log += "$key=${value},"
                }
            }
            if (SdkGlobals.isDeveloperMode()) {
                println("[NovaCore-DirectPrint][${LogLevel.DEBUG}] $log")
            }
        }
        val deferred = UdpApiPromise(null)
        promise.then { response ->
            logResponse(uri, response, directPrint = true)
            // Any status other than 200 is an error: a non-empty body goes to handleErrorResponse
            // and an empty one rejects with noResponse, so a 204 with no body rejects.
            if (response.statusCode != 200) {
                if (response.body.isNotEmpty()) {
                    deferred.handleErrorResponse(response.body)
                } else {
                    deferred.reject(NetworkErrors.noResponse)
                }
            } else {
                try {
                    // A 200 whose body is not valid JSON is logged and rejected with badResponse.
                    val jsonElem = Json.parseToJsonElement(response.body)
                    deferred.resolve(jsonElem)
                } catch (t: Throwable) {
                    merror("response error = ${t.message}")
                    deferred.reject(NetworkErrors.badResponse)
                }
            }
        }.otherwise { throwable ->
            logResponse(uri, e = throwable, directPrint = true)
            // Failures first use an HttpErrorReason body, then a non-blank message, both through
            // handleErrorResponse, and reject with networkError only when neither exists.
            if (throwable is HttpErrorReason && throwable.body.isNotEmpty()) {
                deferred.handleErrorResponse(throwable.body)
            } else {
                if (!throwable.message.isNullOrBlank()) {
                    deferred.handleErrorResponse(throwable.message!!)
                } else {
                    deferred.reject(NetworkErrors.networkError)
                }
            }
        }

        return deferred
    }

    fun performRequest(
        path: String,
        postData: Map<String, Any> = mapOf("" to ""),
        method: HttpMethod = HttpMethod.POST,
        host: String = if (SdkGlobals.deviceStore.readSetting("developerEnvironment") == "test") {
            "https://sdk-api-test.${
                SdkGlobals.deviceStore.readSetting(
                    "sdkTag"
                )
            }"
        } else {
            "https://sdk-api.${SdkGlobals.deviceStore.readSetting("sdkTag")}"
        },
        rootPath: String = "/api/v1.0",
        headers: Map<String, String> = emptyMap()
    ): UdpApiPromise {
        return performRequest(
            10000, method, path, host, rootPath, postData, headers
        )
    }
}
