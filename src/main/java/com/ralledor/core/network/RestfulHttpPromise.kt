/*
 * A promise that sends its request as soon as it is constructed and settles from the engine's
 * callbacks. Every completed response resolves it, whatever the status, but a non-200 status is
 * first logged and tracked. Errors always reject it. Some HttpErrorReason errors are logged and
 * reported to FIREBASE before the rejection. await waits on both the promise and the underlying
 * request.
 */
package com.ralledor.core.network

import com.ralledor.core.SdkGlobals
import com.ralledor.core.logging.merror
import com.ralledor.core.reasons.HttpErrorReason
import com.ralledor.core.tracking.TrackingKit
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.Waitable

class RestfulHttpPromise(
    engine: RestfulHttpEngine,
    uri: String,
    method: HttpMethod = HttpMethod.GET,
    headers: Map<String, String> = mapOf(),
    data: Map<String, Any> = mapOf(),
    timeoutInMillisecond: Long = 10000
): Promise<RestfulHttpResponse>() {
    private var asyncReq: Waitable
    init{
        asyncReq = engine.requestAsync(
            uri,
            { response ->
                    if(response.statusCode != 200) {
                        merror("statusCode = ${response.statusCode} body = ${response.body}")
                        SdkGlobals.trackingKit.logEvent("sdkHttpError", mapOf(
                            "status_code" to response.statusCode,
                            "uri" to uri,
                            "isEnterBackend" to (SdkGlobals.engine?.isEnterBack() ?: false)
                        ))
                    }
                    this.resolve(response)
            },
            {error ->
                if(error is HttpErrorReason){
                    // Statuses up to 400, other than -1, reject without reporting: 400 is silent,
                    // 401 is reported.
                    if(error.statusCode <= 400 && error.statusCode != -1) {
                        this.reject(error)
                        return@requestAsync
                    } else if(error.statusCode == -1 && (SdkGlobals.engine == null || SdkGlobals.engine?.isEnterBack() == true)) {
                        this.reject(error)
                        return@requestAsync
                    }
                    merror("statusCode = ${error.statusCode} error = ${error.message} body = ${error.body}")
                    SdkGlobals.trackingKit.logEvent("sdkHttpError", mapOf(
                        "status_code" to error.statusCode,
                        "message" to (error.message ?: ""),
                        "uri" to uri,
                        "isEnterBackend" to (SdkGlobals.engine?.isEnterBack() ?: false)
                    ), TrackingKit.TrackingConsumer.FIREBASE)
                }
                this.reject(error)
            },
            method,
            headers,
            data,
            timeoutInMillisecond
        )
    }

    override fun await() {
        super.await()
        this.asyncReq.await()
    }
}
