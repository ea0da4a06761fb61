// Stand-in for the VK API SDK's VK. No VK server runs here: without a saved user token a request
// fails at once; with one it waits, recorded, until a test answers it (answer / failNext), in the
// order the requests were made.
package com.vk.api.sdk

import android.content.Context
import com.vk.api.sdk.requests.VKRequest
import com.vk.dto.common.id.UserId
import org.json.JSONObject

object VK {
    private class Pending<T>(val request: VKRequest<T>, val callback: VKApiCallback<T>) {
        @Synchronized
    fun answer(json: JSONObject) {
            val result = try {
                request.parse(json)
            } catch (e: Exception) {
                callback.fail(e)
                return
            }
            callback.success(result)
        }
    }

    var userId: UserId? = null
        private set
    var accessToken: String? = null
        private set
    private val pending = ArrayDeque<Pending<*>>()

    /** Methods of the requests still waiting for an answer. */
    val waiting: List<String> get() = pending.map { it.request.method }

    fun saveAccessToken(context: Context, userId: UserId, accessToken: String, secret: String?) {
        this.userId = userId
        this.accessToken = accessToken
    }

    @Synchronized
    fun <T> execute(request: VKRequest<T>, callback: VKApiCallback<T>) {
        if (accessToken == null) {
            callback.fail(IllegalStateException("VK user is not authorized"))
            return
        }
        pending.addLast(Pending(request, callback))
    }

    @Synchronized
    fun answer(json: JSONObject) {
        pending.removeFirst().answer(json)
    }

    @Synchronized
    fun failNext(error: Exception) {
        pending.removeFirst().callback.fail(error)
    }
}
