package com.ralledor.sdk.network

import com.ralledor.sdk.network.doh.DohProvider
import okhttp3.OkHttpClient

/**
 * Singleton OkHttpProvider to provide OkHttpClient instances:
 * a normal client and a DNS-over-HTTPS client from [DohProvider].
 */
object OkHttpProvider {
    /**
     * Both clients are lazy, so neither is built until it is first selected. With retries off,
     * connection failures reach the callbacks instead of being retried inside OkHttp.
     */
    val normalClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .build()
    }

    val dohClient: OkHttpClient by lazy {
        DohProvider.okHttpClient
    }
}
