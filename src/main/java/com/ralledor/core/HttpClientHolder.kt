/*
 * Subclasses share a RestfulHttpEngine; one HttpClient over it is built lazily.
 */
package com.ralledor.core

import com.ralledor.core.network.HttpClient
import com.ralledor.core.network.RestfulHttpEngine

abstract class HttpClientHolder(val httpEngine: RestfulHttpEngine) {
    val httpClient: HttpClient by lazy { HttpClient(httpEngine) }
}
