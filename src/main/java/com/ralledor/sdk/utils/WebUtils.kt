/*
 * Opens a URL either in the in-app WebViewActivity or through an external app chosen from a system
 * chooser. open dispatches on BrowserType. openBrowser first checks whether any activity handles a
 * plain VIEW intent for the URL; when none does, it sends the user to the Play Store, or to the
 * Play web page, to install a browser. Each start is wrapped in a catch that prints the exception,
 * so callers do not get an exception back.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

import com.ralledor.core.entities.BrowserType
import com.ralledor.sdk.activity.WebViewActivity

object WebUtils {
    /**
     * Returns an Intent that can be used to install a browser
     * @return The [Intent] to install a browser
     */
    private fun createBrowserInstallIntent(context: Context): Intent {

        // Opens the Play Store app
        var intent: Intent? = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=com.android.chrome")
        )
        // NEW_TASK lets the intent start from a non-Activity context, which openBrowser may pass
        // in.
        intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // If Play Store itself is not installed
        if (intent.resolveActivity(context.packageManager) == null) {
            // Falls back to the Google Play website
            intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome")
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        return intent
    }


    /**
     * 根据不同浏览器打开网页
     */
    fun open(activity: Activity, url: String, showType: BrowserType) {
        when (showType) {
            BrowserType.Customer -> { // 在应用内浏览器打开
                openWebView(activity, url)
            }
            BrowserType.Browser -> { // 调用系统分享
                openBrowser(activity, url)
            }
        }
    }

    /**
     * 使用系统浏览器打开 URL。如果系统未安装浏览器，则打开应用商店查找相应浏览器.
     */
    fun openBrowser(context: Context, url: String) {
        // 调用系统分享
        val urlUri = Uri.parse(url)
        try {
            val intent = Intent.createChooser(
                Intent(Intent.ACTION_VIEW, urlUri), "Open with..."
            )
            // 检查是否有匹配的包
            if (Intent(Intent.ACTION_VIEW, urlUri).resolveActivity(context.packageManager) != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(context, intent, null)
            } else {
                // 没有浏览器链接
                val intent = createBrowserInstallIntent(context)
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ContextCompat.startActivity(context, intent, null)
                } catch (anfe: ActivityNotFoundException) {
                    anfe.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 使用 WebView 直接打开 URL.
     */
    fun openWebView(activity: Activity, content: String) {
        try {
            // The address travels in the "url" extra, and starting from the Activity itself needs
            // no NEW_TASK flag.
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", content)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
