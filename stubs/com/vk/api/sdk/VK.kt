// Stand-in for the VK API SDK's VK. It holds the user's token and sends each API request to the VK API server
// that the setting vk.api.url names (a stand-in of it: com.vk.stub.server.VkApiServer), as a form POST to
// <vk.api.url><method>; the answer goes to the callback on the main thread. Without a token or the setting a
// request fails at once.
package com.vk.api.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.vk.api.sdk.requests.VKRequest
import com.vk.dto.common.id.UserId
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

object VK {
    var userId: UserId? = null
        private set
    var accessToken: String? = null
        private set

    fun saveAccessToken(context: Context, userId: UserId, accessToken: String, secret: String?) {
        this.userId = userId
        this.accessToken = accessToken
    }

    fun <T> execute(request: VKRequest<T>, callback: VKApiCallback<T>) {
        val token = accessToken
        val api = System.getProperty("vk.api.url")
        if (token == null || api == null) {
            callback.fail(IllegalStateException(if (token == null) "VK user is not authorized" else "no VK API server set (vk.api.url)"))
            return
        }
        val main = Handler(Looper.getMainLooper())
        thread(isDaemon = true, name = "vk-api") {
            try {
                val form = (request.params + ("access_token" to token) + ("v" to "5.199")).entries
                    .joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
                val c = URL(api + request.method).openConnection() as HttpURLConnection
                c.requestMethod = "POST"
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                c.outputStream.use { it.write(form.toByteArray()) }
                val json = JSONObject(c.inputStream.bufferedReader().use { it.readText() })
                val error = json.optJSONObject("error")
                if (error != null) throw IllegalStateException("VK API error ${error.optInt("error_code")}: ${error.optString("error_msg")}")
                val result = request.parse(json)
                main.post { callback.success(result) }
            } catch (e: Exception) {
                main.post { callback.fail(e) }
            }
        }
    }
}
