/*
 * Posts to the user's VK wall through the VK SDK, either text alone or text with one photo. The
 * photo path chains four steps: photos.getWallUploadServer gives an upload URL, uploadImage sends
 * the file there on an IO coroutine, photos.saveWallPhoto registers the upload, and wall.post
 * publishes the message with the resulting attachment. Each step starts only from the previous
 * step's success callback, and a failure at any step goes to the caller's onError. onSuccess fires
 * only after the final wall.post succeeds.
 */
package com.ralledor.sdk.utils

import android.net.Uri
import com.ralledor.core.logging.mdebug
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.requests.VKRequest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

object VKShareHelper {
    fun shareText(message: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // The anonymous request adds only the message parameter, so the post carries text with no
        // attachments.
        val request = object : VKRequest<JSONObject>("wall.post") {
            init {
                addParam("message", message)
            }
            override fun parse(responseJson: JSONObject): JSONObject {
                mdebug("VKShareHelper: wall.post response: $responseJson")
                // getJSONObject throws JSONException when "response" is missing or not an object.
                return responseJson.getJSONObject("response")
            }
        }
        VK.execute(request, object : VKApiCallback<JSONObject> {
            override fun fail(error: Exception) {
                mdebug("VKShareHelper: wall.post failed: ${error.message}")
                onError(error)
            }
            override fun success(result: JSONObject) {
                mdebug("VKShareHelper: wall.post success: $result")
                // The parsed result is only logged, and onSuccess gets no post data.
                onSuccess()
            }
        })
    }

    // Универсальная функция для получения upload_url, загрузки фото и публикации записи
    fun shareTextAndImage(
        imageFilePath: String, // путь к файлу на устройстве
        message: String, // текст поста
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Получаем upload_url через VK API
        val request = object : VKRequest<JSONObject>("photos.getWallUploadServer") {
            override fun parse(responseJson: JSONObject): JSONObject {
                mdebug("VKShareHelper: getWallUploadServer response: $responseJson")
                return responseJson.getJSONObject("response")
            }
        }
        VK.execute(request, object : VKApiCallback<JSONObject> {
            override fun fail(error: Exception) {
                mdebug("VKShareHelper: getWallUploadServer failed: ${error.message}")
                onError(error)
            }
            override fun success(result: JSONObject) {
                mdebug("VKShareHelper: getWallUploadServer success: $result")
                // getString throws if "upload_url" is absent, and this happens inside the SDK
                // callback before any upload starts.
                val uploadUrl = result.getString("upload_url")
                // Загрузка фото по upload_url через OkHttp
                CoroutineScope(Dispatchers.IO).launch {
                    // uploadImage calls this lambda synchronously on the IO thread once the body
                    // parses, so saveWallPhoto is issued from that thread. Exceptions thrown
                    // inside the lambda, such as a missing "hash" key, are caught by uploadImage
                    // and come back as a failed Result.
                    val uploadRes = uploadImage(uploadUrl, imageFilePath, { uploadResult ->
                        val server = uploadResult.getInt("server").toString()
                        val photo = uploadResult.getString("photo")
                        val hash = uploadResult.getString("hash")
                        // Сохраняем фото на стене
                        val savePhotoRequest = object : VKRequest<JSONObject>("photos.saveWallPhoto") {
                            init {
                                addParam("photo", photo)
                                addParam("server", server)
                                addParam("hash", hash)
                            }
                            override fun parse(responseJson: JSONObject): JSONObject {
                                mdebug("VKShareHelper: saveWallPhoto response: $responseJson")
                                // saveWallPhoto answers with an array, and only its first element
                                // is used.
                                return responseJson.getJSONArray("response").getJSONObject(0)
                            }
                        }
                        VK.execute(savePhotoRequest, object : VKApiCallback<JSONObject> {
                            override fun fail(error: Exception) {
                                mdebug("VKShareHelper: saveWallPhoto failed: ${error.message}")
                                onError(error)
                            }
                            override fun success(result: JSONObject) {
                                val ownerId = result.getString("owner_id")
                                val photoId = result.getString("id")
                                // getString turns numeric ids into text, so owner_id 7 and id 42
                                // give "photo7_42".
                                val attachment = "photo${ownerId}_${photoId}"
                                mdebug("VKShareHelper: saveWallPhoto success: $result, attachment: $attachment")
                                // Публикуем запись с текстом и фото
                                val postRequest = object : VKRequest<JSONObject>("wall.post") {
                                    init {
                                        addParam("message", message)
                                        addParam("attachments", attachment)
                                    }
                                    override fun parse(responseJson: JSONObject): JSONObject {
                                        mdebug("VKShareHelper: wall.post response: $responseJson")
                                        return responseJson.getJSONObject("response")
                                    }
                                }
                                VK.execute(postRequest, object : VKApiCallback<JSONObject> {
                                    override fun fail(error: Exception) {
                                        mdebug("VKShareHelper: wall.post failed: ${error.message}")
                                        onError(error)
                                    }
                                    override fun success(result: JSONObject) {
                                        mdebug("VKShareHelper: wall.post success: $result")
                                        onSuccess()
                                    }
                                })
                            }
                        })
                    })
                    // Only upload-stage failures arrive here. Failures of saveWallPhoto and
                    // wall.post go through their own fail callbacks. This onError call is moved to
                    // the main thread.
                    uploadRes.onFailure {
                            // Обработка ошибки загрузки
                            withContext(Dispatchers.Main) { onError(it) }
                    }
                }
            }
        })
    }

    /**
     * Returns a Result instead of throwing. Any exception from parsing, the network, the JSON or
     * the onResult callback ends as Result.failure.
     */
    private fun uploadImage(uploadUrl: String, imageFilePath: String, onResult: (JSONObject) -> Unit) : Result<Unit> {
        try {
            val path = Uri.parse(imageFilePath).path
            if(path != null) {
                val file = File(path)
                mdebug("VKShareHelper: uploadImage to $uploadUrl with file ${file.name}")
                // A new client is built for each upload.
                val client = OkHttpClient()
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("photo", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
                    .build()
                val request = Request.Builder()
                    .url(uploadUrl)
                    .post(requestBody)
                    .build()
                // The call blocks, which is why the caller runs it on Dispatchers.IO. The HTTP
                // status is not checked, so a non-JSON error body fails in the JSONObject
                // constructor and returns a failure.
                val response = client.newCall(request).execute()
                val body = response.body?.string()
                if (body != null) {
                    onResult(JSONObject(body))
                    return Result.success(Unit)
                }
                // This is reached only when the body is null, and the catch below turns it into a
                // failure.
                throw IllegalStateException("Upload failed: no body")
            } else {
                // An input whose Uri has no path fails here without any request being sent.
                throw IllegalArgumentException("Invalid file path: $imageFilePath")
            }
        } catch (e: Exception) {
            mdebug("VKShareHelper: uploadImage error: ${e.message}")
            e.printStackTrace()
            return Result.failure(e)
        }
    }
}
