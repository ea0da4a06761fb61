// Stand-in for the VK API SDK's VKApiCallback: the answer to one API request.
package com.vk.api.sdk

interface VKApiCallback<T> {
    fun success(result: T)

    fun fail(error: Exception)
}
