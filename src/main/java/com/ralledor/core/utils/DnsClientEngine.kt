/*
 * Declares asynchronous DNS lookups, each returning a PromiseInterface of String.
 */
package com.ralledor.core.utils

interface DnsClientEngine {
    fun resolve(host: String): PromiseInterface<String>
    fun query(domain: String): PromiseInterface<String>
}
