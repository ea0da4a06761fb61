/*
 * Shows a picker of social platforms and shares text, a link and an optional image through the one
 * chosen, reporting the outcome through a promise. startSelf keeps the content in companion fields
 * and returns a new promise before it launches the activity, so the content travels through static
 * state rather than the intent. onCreate rejects when no platform is available, shares at once
 * when exactly one is, and otherwise shows buttons that route through onClick to share. share
 * records currentSocialPlatform and sends the content to a Facebook dialog, to a VK login followed
 * by a reflective call, or to an ACTION_SEND intent aimed at one package. Each path ends in
 * resolvePromise or rejectPromise, which log the result, settle the promise only while it is
 * pending, and finish the activity; onActivityResult uses currentSocialPlatform to send results
 * back to the VK or Facebook handling.
 */
package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.ralledor.core.entities.ShareContent
import com.ralledor.core.entities.ShareResult
import com.ralledor.core.entities.ShareStatus
import com.ralledor.core.entities.SocialPlatform
import com.ralledor.core.events.ShareFinishedEvent
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.core.utils.SocialPlatformUtils
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ClazzUtil
import com.ralledor.sdk.utils.share.VKShareHelper
import com.ralledor.sdk.view.IconFontTextView
import java.io.File

class ShareActivity : BaseActivity() {
    companion object {
        /**
         * Shared by every instance; it can be settled at most once, because resolvePromise and
         * rejectPromise act only while its state is PENDING.
         */
        var activityPromise: Promise<ShareResult>? = null
        /**
         * These three fields hold the content from the latest startSelf call, and share may later
         * overwrite shareLink with a per-platform fallback.
         */
        var shareText: String = ""
        var shareLink: String = ""
        var shareImagePath: String = ""

        // 启动入口
        fun startSelf(activity: Activity, content: ShareContent): PromiseInterface<ShareResult> {
            // The promise exists before startActivity returns, so the caller can attach to it at
            // once; a later startSelf replaces it, and this class no longer reaches the earlier
            // one.
            activityPromise = Promise()
            // Null fields become empty strings, and the rest of the class tests for emptiness
            // rather than null.
            shareText = content.text ?: ""
            shareLink = content.url ?: ""
            shareImagePath = content.imagePath ?: ""
            val intent = Intent(activity, ShareActivity::class.java)
            activity.startActivity(intent)
            return activityPromise!!
        }
    }

    /**
     * Maps each platform to the fallback link that share uses when shareLink is empty; the value
     * is read once, when the instance is built.
     */
    val availableShareContent: Map<SocialPlatform, String> = SocialPlatformUtils.availableSocialPlatform
    var parentView: LinearLayout? = null
    /**
     * Passed to startActivityForResult for the VK login and compared again in onActivityResult.
     */
    val requestCodeVK: Int = 1001
    /**
     * share sets this before it dispatches; onActivityResult uses it to choose a handler, and a
     * rejection made before any share logs it as UNKNOWN.
     */
    private var currentSocialPlatform: SocialPlatform = SocialPlatform.UNKNOWN
    /**
     * Assigned only in shareFaceBook; onActivityResult reads it only in the FACEBOOK branch, which
     * share(FACEBOOK) reaches only after calling shareFaceBook.
     */
    private lateinit var callbackManager: CallbackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no platform, the promise is rejected and the activity finishes before any layout is
        // set.
        if (availableShareContent.isEmpty()) {
            mdebug( "ShareActivity no available social platform")
            rejectPromise("no available social platform")
            finish()
            return
        }

        // 如果只有一个平台，直接调用分享
        if (availableShareContent.size == 1) {
            // The single entry's key is used directly, and an UNKNOWN key is sent to Facebook; the
            // return skips the layout and the back-press callback.
            val platform = availableShareContent.iterator().next().key
            if (platform == SocialPlatform.UNKNOWN) {
                share(SocialPlatform.FACEBOOK)
            } else {
                share(platform)
            }
            return
        }

        setContentView(R.layout.share)
        parentView = findViewById(R.id.view_parent)
        // The back icon is hidden, so the close icon and the back press are the ways to cancel.
        findViewById<IconFontTextView>(R.id.common_back)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.common_title)?.text = getString(R.string.share_to)
        findViewById<IconFontTextView>(R.id.common_close)?.setOnClickListener {
            onUserCancel("by close button")
        }

        // Only the key is destructured; buttons for platforms missing from the map keep whatever
        // visibility the layout gives them.
        for ((socialPlatform) in availableShareContent) {
            when (socialPlatform) {
                SocialPlatform.FACEBOOK -> findViewById<Button>(R.id.share_facebook)?.visibility = View.VISIBLE
                SocialPlatform.VK -> findViewById<Button>(R.id.share_vk)?.visibility = View.VISIBLE
                SocialPlatform.LINE -> findViewById<Button>(R.id.share_line)?.visibility = View.VISIBLE
                SocialPlatform.WHATSAPP -> findViewById<Button>(R.id.share_whatsapp)?.visibility = View.VISIBLE
                SocialPlatform.KAKAO -> findViewById<Button>(R.id.share_kakao)?.visibility = View.VISIBLE
                SocialPlatform.MESSENGER -> findViewById<Button>(R.id.share_messenger)?.visibility = View.VISIBLE
                else -> mdebug( "ShareActivity: unsupported platform ${socialPlatform.platform}")
            }
        }

        // 处理系统返回键
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onUserCancel("by system back pressed")
            }
        }
        // Tied to this activity's lifecycle, so a back press rejects the promise through
        // onUserCancel instead of leaving it pending.
        onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * VK 登录成功后执行分享
     */
    private fun executeVK() {
        // Reached only after a VK login result; the core VK class is checked again before the
        // reflective share, and if it is missing the promise is rejected.
        if (ClazzUtil.checkClazz("com.vk.api.sdk.VK")) {
            performActualVKShare()
        } else {
            // 理论上不会走到这里，因为外层已经判断过
            mdebug( "VK SDK is missing even after login success. This should not happen.")
            rejectPromise("VK SDK missing")
        }
    }

    private fun getImageContentUri(): Uri? {
        if (!TextUtils.isEmpty(shareImagePath)) {
            try {
                val file = File(Uri.parse(shareImagePath).path ?: throw IllegalArgumentException("Invalid file path: $shareImagePath"))
                return FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 记录分享事件
     */
    private fun logEventForShareResult(result: ShareResult) {
        // Called from both resolvePromise and rejectPromise before the PENDING check, so every
        // settle attempt is logged, even one that no longer changes the promise.
        AdapterUtil.backgroundEvents?.shareFinished?.notify(
            ShareFinishedEvent(
                currentSocialPlatform,
                result.status == ShareStatus.SUCCESS,
            )
        )
        NovaKit.logEvent(
            "sdkShare", mapOf(
                "share_platform" to currentSocialPlatform.platform,
                "share_result" to result.status,
                "message" to result.message,
                "share_text" to shareText,
                "share_link" to shareLink,
                "share_image_path" to shareImagePath,
            ), 1
        )
    }

    /**
     * A cancel is reported as a rejection whose message names its source.
     */
    private fun onUserCancel(message: String) {
        rejectPromise(message)
    }

    /**
     * 通过反射调用 VKShareHelper 分享到 VK
     */
    private fun performActualVKShare() {
        // Text and link are joined by a newline, so "Hi" with an empty link becomes "Hi\n".
        val fullShareText = "$shareText\n$shareLink"
        try {
            val clazz = VKShareHelper::class.java

            // 获取 VKShareHelper 的单例实例 (INSTANCE)
            val instance = clazz.getDeclaredField("INSTANCE").get(null)

            // 定义回调逻辑
            val onSuccess = {
                mdebug( "VK -》分享成功")
                resolvePromise(SocialPlatform.VK)
                Unit
            }

            // Both lambdas return Unit, so they compile to Function0 and Function1 and match the
            // parameter types looked up below.
            val onError = { t: Throwable ->
                mdebug( "VK -〉 分享失败, message:${t.message}")
                rejectPromise("VK share error: ${t.message}")
                Unit
            }

            // 逻辑分支：有图片分享图片，否则分享文本
            if (shareImagePath.isNotEmpty()) {
                // The lookup matches the name and the exact parameter types; a mismatch throws
                // NoSuchMethodException, and errors thrown inside invoke arrive wrapped, and both
                // are caught by the Exception handler below.
                val method = clazz.getMethod(
                    "shareTextAndImage",
                    String::class.java,
                    String::class.java,
                    kotlin.jvm.functions.Function0::class.java,
                    kotlin.jvm.functions.Function1::class.java
                )
                // The raw shareImagePath is passed here, not the FileProvider URI that shareCommon
                // builds.
                method.invoke(instance, shareImagePath, fullShareText, onSuccess, onError)
            } else {
                val method = clazz.getMethod(
                    "shareText",
                    String::class.java,
                    kotlin.jvm.functions.Function0::class.java,
                    kotlin.jvm.functions.Function1::class.java
                )
                method.invoke(instance, fullShareText, onSuccess, onError)
            }

        } catch (e: Exception) {
            mdebug( "VKShareHelper invocation failed: ${e.message}")
            rejectPromise("VK share failed: ${e.message}")
        }
    }

    /**
     * 统一失败结果处理
     */
    private fun rejectPromise(message: String) {
        // Hides the overlay and logs the failure under currentSocialPlatform, then rejects only a
        // pending promise; finish runs on every call.
        isShowLoadingOverlay(false)
        logEventForShareResult(ShareResult.failure(currentSocialPlatform, message))
        if (activityPromise != null && activityPromise?.state == PromiseState.PENDING) {
            activityPromise?.reject(Throwable(message))
        }
        finish()
    }

    /**
     * 统一成功结果处理
     */
    private fun resolvePromise(platform: SocialPlatform) {
        isShowLoadingOverlay(false)
        // The result carries the platform passed in, while the log's share_platform comes from
        // currentSocialPlatform.
        val result = ShareResult.success(platform)
        logEventForShareResult(result)

        if (activityPromise != null && activityPromise?.state == PromiseState.PENDING) {
            activityPromise?.resolve(result)
        }
        finish()
    }

    /**
     * 核心分发逻辑
     */
    private fun share(platform: SocialPlatform) {
        // Set first, so later callbacks, onActivityResult and the log entries all refer to this
        // platform.
        currentSocialPlatform = platform

        // 兜底 Link
        if (shareLink.isEmpty()) {
            // The fallback changes the companion field, so it stays in place until the next
            // startSelf; a platform with no entry leaves the link empty.
            shareLink = availableShareContent[platform] ?: ""
        }

        mdebug(
            "share platform: ${platform.platform}, link: $shareLink, text: $shareText, " +
                    "imagePath: $shareImagePath, platformUrl: ${availableShareContent[platform]}"
        )

        when (platform) {
            // 需要 Login 或集成 SDK 的平台
            SocialPlatform.FACEBOOK -> {
                shareFaceBook()
            }

            SocialPlatform.VK -> {
                // 检查 VK 库是否存在
                if (ClazzUtil.checkClazz("com.vk.id.auth.VKIDAuthCallback")) {
                    shareVK()
                } else {
                    rejectPromise("unsupported platform ${platform.platform}, please import VK libs")
                }
            }

            SocialPlatform.LINE -> shareLine()
            // Each package name is set on the intent, so only that app can receive the share.
            SocialPlatform.WHATSAPP -> shareCommon(platform, "com.whatsapp")
            SocialPlatform.KAKAO -> shareCommon(platform, "com.kakao.talk")
            SocialPlatform.MESSENGER -> shareCommon(platform, "com.facebook.orca")

            else -> {
                mdebug( "ShareActivity: unsupported platform ${platform.platform}")
                rejectPromise("unsupported platform ${platform.platform}")
            }
        }
    }

    /**
     * 通用第三方App分享逻辑 (WhatsApp, LINE, Kakao, Messenger)
     * @param targetPackageName 目标APP的包名
     */
    private fun shareCommon(platform: SocialPlatform, targetPackageName: String) {
        // The overlay shown here is hidden again in finally, even after resolvePromise or
        // rejectPromise has already hidden it.
        isShowLoadingOverlay(true)
        val uri = getImageContentUri()
        try {
            // The image branch is used only when the URI was built and an activity resolves for
            // it; in any other case control falls through to the text-only intent.
            if (uri != null) {
                // 分享图片 + 文本
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/*"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_TEXT, "$shareText\n$shareLink")
                    // Setting flags grants the receiving app read access to the content URI.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // 指定目标APP
                    setPackage(targetPackageName)
                }
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                    resolvePromise(platform)
                    return
                }
            }

            // 分享纯文本
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "$shareText\n$shareLink")
                setPackage(targetPackageName)
            }
            // This intent is not checked with resolveActivity, so if the target app is absent
            // startActivity throws ActivityNotFoundException, which is caught below.
            startActivity(intent)
            // The promise resolves as soon as the target app is launched, not when the user
            // completes a post there.
            resolvePromise(platform)

        } catch (e: android.content.ActivityNotFoundException) {
            val message = e.message
            mdebug("$platform App not installed: $message")
            rejectPromise("$platform App not installed")
        } catch (e: Exception) {
            mdebug( "Share error: ${e.message}")
            rejectPromise("Share failed: ${e.localizedMessage}")
        } finally {
            isShowLoadingOverlay(false)
        }
    }

    /**
     * FaceBook 分享
     */
    private fun shareFaceBook() {
        // 初始化 CallbackManager
        callbackManager = CallbackManager.Factory.create()
        // A new CallbackManager is made on each call and registered with the dialog; for FACEBOOK,
        // onActivityResult forwards results to it, and it then calls the callback below.
        val shareDialog = ShareDialog(this)
        val callback = object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                onUserCancel("facebook share cancel")
            }

            override fun onError(error: FacebookException) {
                error.printStackTrace()
                rejectPromise("facebook share error")
            }

            override fun onSuccess(result: Sharer.Result) {
                resolvePromise(SocialPlatform.FACEBOOK)
            }
        }

        // 注册回调
        shareDialog.registerCallback(callbackManager, callback)

        val content = if (!TextUtils.isEmpty(shareImagePath)) {
            // 截取从第一个 "/" 开始的路径
            val index = shareImagePath.indexOf("/")
            val path = if (index < 0) shareImagePath else shareImagePath.substring(index)

            val photo = SharePhoto.Builder()
                .setBitmap(android.graphics.BitmapFactory.decodeFile(path))
                .build()
            SharePhotoContent.Builder().setPhotos(mutableListOf(photo)).build()
        } else {
            val builder = ShareLinkContent.Builder()
            mdebug("facebook share url -》 setContentUrl：$shareLink")
            // An empty link leaves the content URL unset.
            if (shareLink.isNotEmpty()) {
                builder.setContentUrl(Uri.parse(shareLink))
            }
            builder.build()
        }

        // When the dialog cannot show this content, the promise is rejected, and rejectPromise
        // finishes the activity.
        if (shareDialog.canShow(content)) {
            mdebug("facebook can show true")
            shareDialog.show(content)
        } else {
            mdebug("facebook can show false")
            rejectPromise("facebook can't show")
            finish()
        }
    }

    /**
     * Line 分享
     */
    private fun shareLine() {
        // LINE goes through the same intent path as the other package-targeted apps.
        shareCommon(SocialPlatform.LINE, "jp.naver.line.android")
    }

    /**
     * VK 分享 (带登录流程)
     */
    private fun shareVK() {
        // The overlay stays up during the login activity and is hidden by resolvePromise or
        // rejectPromise.
        isShowLoadingOverlay(true)
        // Both classes are checked by name before the login activity is launched.
        if (ClazzUtil.checkClazz("com.ralledor.sdk.activity.LoginByVK") &&
            ClazzUtil.checkClazz("com.vk.api.sdk.VK")) {
            try {
                val intent = Intent(this, LoginByVK::class.java)
                startActivityForResult(intent, requestCodeVK)
            } catch (e: Exception) {
                mdebug( "Failed to launch VK Activity: ${e.message}")
                rejectPromise("VK launch failed")
            }
        } else {
            mdebug( "VK SDK or LoginActivity not found")
            rejectPromise("VK not supported")
        }
    }


    /**
     * Routing depends on currentSocialPlatform, so a result arriving before any share was chosen
     * is only passed on to super.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mdebug( "onActivityResult $requestCode $resultCode")

        when (currentSocialPlatform) {
            SocialPlatform.VK -> {
                // Only this request code is handled; the share proceeds when data is non-null and
                // resultCode is 200, and every other combination rejects the promise.
                if (requestCode == requestCodeVK) {
                    if (data != null) {
                        if (resultCode == 200) {
                            executeVK()
                        } else {
                            mdebug( "VK error")
                            rejectPromise("VK auth failed")
                        }
                    } else {
                        mdebug( "VK error, data is null")
                        rejectPromise("VK auth failed")
                    }
                }
            }
            // Every result for a Facebook share is forwarded, and the manager passes the share
            // outcome to the dialog callback.
            SocialPlatform.FACEBOOK -> {
                // FB SDK 回调
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
            else -> {}
        }
        // Super is called after the platform routing, whatever branch ran.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A tap on the parent area cancels; each button starts the share first and then hides
     * parentView, by which time some paths such as shareCommon have already called finish.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.view_parent -> onUserCancel("by parent view click")
            R.id.share_facebook -> { share(SocialPlatform.FACEBOOK); parentView?.visibility = View.GONE }
            R.id.share_vk -> { share(SocialPlatform.VK); parentView?.visibility = View.GONE }
            R.id.share_line -> { share(SocialPlatform.LINE); parentView?.visibility = View.GONE }
            R.id.share_whatsapp -> { share(SocialPlatform.WHATSAPP); parentView?.visibility = View.GONE }
            R.id.share_kakao -> { share(SocialPlatform.KAKAO); parentView?.visibility = View.GONE }
            R.id.share_messenger -> { share(SocialPlatform.MESSENGER); parentView?.visibility = View.GONE }
        }
    }
}
