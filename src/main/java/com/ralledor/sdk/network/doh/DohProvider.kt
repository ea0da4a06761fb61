package com.ralledor.sdk.network.doh

import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.network.FuelHttpEngine
import java.io.IOException
import java.net.InetAddress
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * Name: DohProvider
 * Description: Provides a shared OkHttpClient configured to use DNS-over-HTTPS (DoH).
 * Includes an interceptor and an event listener that log DoH requests,
 * and a fallback to the normal client if DoH configuration fails.
 */
object DohProvider {
    val okHttpClient: OkHttpClient by lazy {
        // Name lookups for the DoH endpoint go through a separate plain client. The bootstrap
        // addresses let it reach that host without system DNS.
        try {
            // DoH endpoint with bootstrap addresses; the settings sdk.doh.url and sdk.doh.bootstrap
            // (comma list) point them elsewhere, e.g. at this machine in runs and tests.
            val dnsServer = DnsOverHttps.Builder()
                .client(OkHttpClient())
                .url(System.getProperty("sdk.doh.url", "https://route53resolver.amazonaws.com/dns-query").toHttpUrl())
                .bootstrapDnsHosts(
                    System.getProperty("sdk.doh.bootstrap", "166.117.18.179,76.223.44.46")
                        .split(',').map { InetAddress.getByName(it.trim()) }
                )
                .build()
            OkHttpClient.Builder()
                .dns(dnsServer)
                .eventListenerFactory { MyEventListener() }  // Set event listener to monitor DNS requests
                .addInterceptor(object : Interceptor {
                    // The DoH lookups themselves run on the separate client above, so they never
                    // pass through this interceptor. It only logs requests on this client whose
                    // URL contains "dns-query".
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request()
                        // Log DoH request details
                        if (request.url.toString().contains("dns-query")) {
                            mdebug("DoH request: ${request.url}")
                        }
                        return chain.proceed(request)
                    }
                })
                .retryOnConnectionFailure(false)
                .build()
        } catch (e: Exception) {
            // On any build failure the engine is reset to the normal client. The lazy value then
            // becomes the normal client that setHttpClient returns, and it stays that way for the
            // life of the process.
            mdebug("DohProvider -> okHttpClient -> Exception: ${e.message} -> change back to normal client")
            FuelHttpEngine.setHttpClient(isUseDOH = false)
        }
    }

    /**
     * The factory creates a new listener for each call. It keeps no state and only logs.
     */
    class MyEventListener : EventListener() {
        /**
         * This fires for every host lookup made by this client, and those lookups resolve through
         * DoH.
         */
        override fun dnsStart(call: Call, domainName: String) {
            mdebug("DoH -> DNS Start: $domainName path: ${call.request().url.encodedPath}")
        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            mdebug("DoH -> DNS End: $domainName result=$inetAddressList ")
        }

        // Monitor call start to check whether the request is being used properly
        override fun callStart(call: Call) {
            // Check if the request is made with the DNS server URL
            if (call.request().url.toString().contains("dns-query")) {
                mdebug("DoH callStart: ${call.request().url}")
            }
        }

        /**
         * Failures are logged only for URLs containing "dns-query". Other failures pass through
         * silently.
         */
        override fun callFailed(call: Call, ioe: IOException) {
            // Check if the request is being made with DNS server
            if (call.request().url.toString().contains("dns-query")) {
                mdebug("DoH callStart: ${call.request().url}，ioe：${ioe.message}")
            }
        }
    }
}
