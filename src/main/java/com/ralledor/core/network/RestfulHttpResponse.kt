/*
 * Holds an HTTP status code and body text as an immutable value.
 */
package com.ralledor.core.network

data class RestfulHttpResponse(val statusCode: Int, val body: String)
