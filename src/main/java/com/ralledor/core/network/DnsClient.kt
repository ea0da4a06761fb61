/*
 * Looks up addresses in two ways. query asks the public dns.google JSON resolver over HTTPS and
 * returns every IPv4 address it lists, joined by commas. resolve asks the platform resolver for
 * one address. Both first reduce a URL to its host with matchHost, and both report failure by
 * rejecting the returned promise rather than throwing.
 */
package com.ralledor.core.network

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Method
import com.ralledor.core.utils.DnsClientEngine
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import org.json.JSONObject
import java.net.InetAddress

class DnsClient : DnsClientEngine {
    private fun matchHost(url: String): String {
        return if (url.startsWith("http:") || url.startsWith("https:")) {
            val startIndex = url.indexOf("//") + 2
            // A URL without a path has no closing slash
            val endIndex = url.indexOf("/", 8).takeIf { it != -1 } ?: url.length
            url.substring(startIndex, endIndex)
        } else {
            // Input without a scheme keeps everything before the first slash, or the whole string
            // if it has none.
            url.substringBefore("/")
        }
    }

    override fun query(domain: String): PromiseInterface<String> {
        val host = matchHost(domain)
        val fullUrl = "https://dns.google/resolve?name=$host&type=A"

        val promise = Promise<String>()
        val request = Fuel.request(Method.GET, fullUrl)
        request.headers["Accept"] = "application/json" // 添加请求头

        // This callback runs after the HTTP call completes, so the promise is still pending when
        // query returns.
        request.responseString { _, _, result ->
            val (response, error) = result
            if (error != null) {
                promise.reject(Throwable(error.message))
            } else {
                try {
                    // A null body becomes an empty string, which JSONObject rejects, and a reply
                    // without Answer makes getJSONArray throw; both end in the catch as
                    // rejections.
                    val jsonResponse = JSONObject(response ?: "")
                    val answer = jsonResponse.getJSONArray("Answer")

                    if (answer.length() > 0) {
                        val ipList = mutableListOf<String>()

                        // 遍历所有Answer项
                        for (i in 0 until answer.length()) {
                            val record = answer.getJSONObject(i)
                            // 只处理IPv4地址记录(type=1)
                            if (record.getInt("type") == 1) {
                                ipList.add(record.getString("data"))
                            }
                        }

                        if (ipList.isNotEmpty()) {
                            promise.resolve(ipList.joinToString(","))
                        } else {
                            promise.reject(Throwable("DNS解析失败，未找到有效IP地址"))
                        }
                    } else {
                        promise.reject(Throwable("DNS解析失败，未找到答案记录"))
                    }
                } catch (e: Exception) {
                    promise.reject(Throwable("DNS解析失败: ${e.message}"))
                }
            }
        }
        return promise
    }

    override fun resolve(host: String): PromiseInterface<String> {
        val hb = matchHost(host)
        val promise = Promise<String>()
        try {
            // Blocks the calling thread during the lookup, so the promise is already settled when
            // resolve returns.
            val inetAddress = InetAddress.getByName(hb)
            val address = inetAddress.hostAddress
            if (address != null) {
                promise.resolve(address)
            } else {
                promise.reject(Throwable("DNS解析失败"))
            }
        } catch (e: Exception) {
            promise.reject(Throwable("DNS解析失败: ${e.message}"))
        }

        return promise
    }
}
