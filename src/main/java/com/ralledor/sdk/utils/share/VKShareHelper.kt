/*
 * Posts to the VK wall through the VK SDK, either text alone or text with one image. The image
 * path chains four steps: fetch an upload URL, upload the file with OkHttp on an IO coroutine,
 * save the uploaded photo to get its owner and id, then call wall.post with that photo as an
 * attachment. Each step starts the next from its own success callback. The caller's onSuccess runs
 * only after the final wall.post succeeds, and onError receives the first failure. No state is
 * kept between calls.
 */
package com.ralledor.sdk.utils.share

import android.net.Uri
import com.ralledor.core.logging.mdebug
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.requests.VKRequest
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
import java.io.File

/**
 * Has no fields; each call builds its own requests, callbacks and HTTP client.
 */
object VKShareHelper {
    fun shareText(
        message: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        VK.execute(object : VKRequest<JSONObject>("wall.post") {
            init {
                addParam("message", message)
            }
            // Unwraps the top-level "response" object, and that inner object is what success
            // receives.
            override fun parse(r: JSONObject): JSONObject {
                mdebug("VKShareHelper: wall.post response: $r")
                return r.getJSONObject("response")
            }
        }, object : VKApiCallback<JSONObject> {
            override fun success(result: JSONObject) {
                mdebug("VKShareHelper: wall.post success: $result")
                onSuccess()
            }
            override fun fail(error: Exception) {
                mdebug("VKShareHelper: wall.post failed: ${error.message}")
                onError(error)
            }
        })
    }

    /**
     * imageFilePath may be a plain path or a file URI, because uploadImage reads it through
     * Uri.parse.
     */
    fun shareTextAndImage(
        imageFilePath: String,
        message: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // 1. Получить сервер для загрузки фото
        VK.execute(object : VKRequest<JSONObject>("photos.getWallUploadServer") {
            override fun parse(r: JSONObject): JSONObject {
                mdebug("VKShareHelper: getWallUploadServer response: $r")
                return r.getJSONObject("response")
            }
        }, object : VKApiCallback<JSONObject> {
            override fun success(result: JSONObject) {
                mdebug("VKShareHelper: getWallUploadServer success: $result")
                // A reply without a string upload_url makes getString throw here, before any
                // upload starts.
                val uploadUrl = result.getString("upload_url")
                // 2. Загрузить фото на сервер
                CoroutineScope(Dispatchers.IO).launch {
                    // onResult runs inside uploadImage's try block. So if saveWallPhoto's
                    // synchronous reads of photo, server or hash throw, the exception is caught
                    // and reported here as an upload failure.
                    val upload = uploadImage(uploadUrl, imageFilePath) { uploadResp ->
                        // 3. Сохранить фото на стене и получить attachment
                        saveWallPhoto(
                            message,
                            onSuccess,
                            onError,
                            uploadResp
                        )
                    }
                    // Only the failure path switches to Main. On success, saveWallPhoto is started
                    // from the IO thread.
                    upload.exceptionOrNull()?.let {
                        mdebug("VKShareHelper: uploadImage failed: ${it.message}")
                        withContext(Dispatchers.Main) { onError(it) }
                    }
                }
            }
            override fun fail(error: Exception) {
                mdebug("VKShareHelper: getWallUploadServer failed: ${error.message}")
                onError(error)
            }
        })
    }

    /**
     * Reports failure as a Result instead of throwing, and calls onResult before it returns
     * success.
     */
    private fun uploadImage(
        uploadUrl: String,
        imageFilePath: String,
        onResult: (JSONObject) -> Unit,
    ): Result<Unit> = try {
        val file = File(
            Uri.parse(imageFilePath).path
                ?: throw IllegalArgumentException("Invalid file path: $imageFilePath")
        )
        mdebug("VKShareHelper: uploadImage to $uploadUrl with file ${file.name}")
        val client = OkHttpClient()
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "photo", file.name,
                file.asRequestBody("image/*".toMediaTypeOrNull())
            )
            .build()
        val request = Request.Builder().url(uploadUrl).post(body).build()
        // execute blocks until the server replies, so this method must not run on the main thread.
        val response = client.newCall(request).execute()
        // The whole body is read into memory and parsed as JSON. A missing body becomes an
        // IllegalStateException and is caught below.
        val responseString = response.body?.string()
        if (responseString != null) {
            onResult(JSONObject(responseString))
            Result.success(Unit)
        } else {
            throw IllegalStateException("Upload failed: no body")
        }
    } catch (e: Exception) {
        mdebug("VKShareHelper: uploadImage error: ${e.message}")
        // Every Exception, including JSON parse errors and errors thrown inside onResult, ends as
        // Result.failure.
        e.printStackTrace(); Result.failure(e)
    }

    /**
     * uploadResponse must hold the photo, server and hash string fields returned by the upload
     * server.
     */
    private fun saveWallPhoto(
        message: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
        uploadResponse: JSONObject,
    ) {
        val photo = uploadResponse.getString("photo")
        val server = uploadResponse.getString("server")
        val hash = uploadResponse.getString("hash")
        VK.execute(object : VKRequest<JSONObject>("photos.saveWallPhoto") {
            init {
                addParam("photo", photo)
                addParam("server", server)
                addParam("hash", hash)
            }
            override fun parse(r: JSONObject): JSONObject {
                mdebug("VKShareHelper: saveWallPhoto response: $r")
                // The reply's response is an array, and only its first saved photo is used.
                return r.getJSONArray("response").getJSONObject(0)
            }
        }, object : VKApiCallback<JSONObject> {
            override fun success(result: JSONObject) {
                // For example, owner_id -5 and id 42 give "photo-5_42".
                val attachment =
                    "photo${result.getString("owner_id")}_${result.getString("id")}"
                mdebug("VKShareHelper: saveWallPhoto success: $result, attachment: $attachment")
                // 4. Опубликовать пост с фото и текстом
                VK.execute(object : VKRequest<JSONObject>("wall.post") {
                    init {
                        addParam("message", message)
                        addParam("attachments", attachment)
                    }

                    override fun parse(r: JSONObject): JSONObject {
                        mdebug("VKShareHelper: wall.post response: $r")
                        return r.getJSONObject("response")
                    }
                }, object : VKApiCallback<JSONObject> {
                    override fun success(result: JSONObject) {
                        mdebug("VKShareHelper: wall.post success: $result")
                        onSuccess()
                    }

                    override fun fail(error: Exception) {
                        mdebug("VKShareHelper: wall.post failed: ${error.message}")
                        onError(error)
                    }
                })
            }
            override fun fail(error: Exception) {
                mdebug("VKShareHelper: saveWallPhoto failed: ${error.message}")
                onError(error)
            }
        })
    }
}
