package com.ralledor.core.network

/**
 * The names match Fuel's Method, which the engines look up by name.
 */
enum class HttpMethod {
    GET, POST, PUT, PATCH, DELETE, HEAD
}
