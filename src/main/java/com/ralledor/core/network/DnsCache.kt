/*
 * Resolves hostnames with the platform resolver and checks each answer against a fallback IP list
 * fetched through the DNS client. A hostname is cached only when its answer is in that list. setup
 * must run first. initialize or resolve then fill fallback and fallbackHost through
 * initializeFallback. resolve settles with the hostname itself when the answer matches or is
 * cached. Otherwise it settles with a random fallback IP, or rejects if the list is empty. cache,
 * fallback and fallbackHost are shared by every caller of this object.
 */
package com.ralledor.core.network

import com.ralledor.core.EngineInterface
import com.ralledor.core.SdkGlobals
import com.ralledor.core.entities.DnsRecord
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.DnsClientEngine
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.TimeUtils

object DnsCache {
    /**
     * Cache lifetime in seconds: a record stamped at 1000 is reused up to a clock of 4599 and
     * refreshed from 4600.
     */
    private const val ttl = 3600
    private val cache = mutableMapOf<String, DnsRecord>()
    /**
     * Because this is lateinit, calling initialize or resolve before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dnsClient: DnsClientEngine
    lateinit var fallback: List<String>
    private var fallbackHost: String? = null

    fun setup(engine: EngineInterface){
        dnsClient = engine.getDnsClient()
    }

    fun initialize(): PromiseInterface<String> {
        // With developerEnvironment set to test the host is sdk-api-test. plus sdkTag, otherwise
        // sdk-api. plus sdkTag.
        var url = if ((SdkGlobals.deviceStore.readSetting("developerEnvironment") == "test")) {
            "https://sdk-api-" + "test." + SdkGlobals.deviceStore.readSetting("sdkTag")
        } else {
            "https://sdk-api." + SdkGlobals.deviceStore.readSetting("sdkTag")
        }
        url = url.removePrefix("https://")
        url = url.removePrefix("http://")
        return initializeFallback(url)
    }

    private fun initializeFallback(hostname: String): PromiseInterface<String> {
        mdebug("开始查询'$hostname'备用IP")
        val pi = dnsClient.query(hostname)
        pi.then { ip ->
            mdebug("查询'$hostname'备用IP结果为：$ip")
            fallback = ip.split(",")
            fallbackHost = hostname
        }
        return pi
    }
    private fun resolveAndCache(hostname: String, promise: PromiseInterface<String>){
        val dnsPi =  dnsClient.resolve(hostname)
        dnsPi.then{ ip ->
            mdebug("解析'$hostname'IP结果为：$ip")
            // Only a system answer already present in the fallback list is cached, and the promise
            // then carries the hostname, not the IP.
            if (::fallback.isInitialized && fallback.contains(ip)) {
                cache[hostname] = DnsRecord(hostname, ip, TimeUtils.currentTimeSeconds())
                promise.resolve(hostname)
            } else {
                if(::fallback.isInitialized && fallback.isNotEmpty()){
                    // A system answer outside the list is replaced by a random fallback IP and is
                    // not cached.
                    promise.resolve(fallback.random())
                }else{
                    promise.reject(Exception("No valid fallback IPs available"))
                }
            }
        }.otherwise { throwable ->
            mdebug("DNS解析失败，使用备用IP")
            if(::fallback.isInitialized && fallback.isNotEmpty()){
                promise.resolve(fallback.random())
            }else{
                promise.reject(Exception("DNS resolution failed and no fallback available"))
            }
        }
    }
    fun resolve(hostname: String): PromiseInterface<String> {
        val promise = Promise<String>()
        // Check if we have a valid cache entry
        val record = cache[hostname]
        if (record != null && (TimeUtils.currentTimeSeconds() - record.timestamp < ttl)) {
            mdebug("使用缓存的DNS解析结果:$record")
            promise.resolve(hostname)
            return promise
        }
        // With an empty cache, or a fallback list that belongs to another host, the fallback list
        // is queried for this host first. If that query fails, the whole resolve is rejected.
        if(cache.isEmpty() || fallbackHost != hostname){
            mdebug("DNS缓存为空，开始初始化DNS缓存")
            val fbIps = initializeFallback(hostname)
            fbIps.then { ip ->
                resolveAndCache(hostname, promise)
            }.otherwise{ throwable ->
                mdebug("初始化备用IP失败: ${throwable.message}")
                promise.reject(throwable)
            }
        }else{
            mdebug("DNS缓存不为空，开始使用DNS缓存")
            resolveAndCache(hostname, promise)
        }

        return promise
    }
}
