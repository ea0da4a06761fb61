/*
 * Shows a URL in a full-screen WebView, sending a bearer token header with the first load, and
 * tells the caller through a `Unit` promise when the screen goes away. `startSelf` must be used to
 * open it so that the shared `activityPromise` exists; each call replaces that promise. The back
 * gesture is swallowed, so in the code shown the screen closes when the page calls the
 * `Android.closeWindow` bridge or requests a window close; both paths finish the activity.
 * `onDestroy` tears down the WebView and then resolves the promise.
 */
package com.ralledor.sdk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.sdk.R
import com.ralledor.sdk.entity.PackageSettings

class HHGamesWebViewActivity : BaseActivity() {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    companion object {
        var activityPromise: Promise<Unit>? = null

        /**
         * `isCanBack` defaults to `false` here, while `setupUI` falls back to `true` only when the
         * extra is absent; this method always writes the extra.
         */
        fun startSelf(activity: Context, contentUrl: String, isCanBack: Boolean = false): PromiseInterface<Unit> {
            activityPromise = Promise()
            val intent = Intent(activity, HHGamesWebViewActivity::class.java)
            intent.putExtra("url", contentUrl)
            intent.putExtra("isCanBack", isCanBack)
            activity.startActivity(intent)
            return activityPromise!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_web_view)
        setupUI()
        setupWebView()

        // Swallows the back press
        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                }
            }
        )
    }

    private fun setupUI() {
        val isCanBack = intent.getBooleanExtra("isCanBack", true)
        // Hides the close container when the layout has one; the elvis falls through to hiding
        // `btnClose` only when that container is not found, because the `let` returns `Unit`,
        // which is non-null.
        if (!isCanBack) {
            findViewById<View>(R.id.btnCloseContainer)?.let {
                it.visibility = View.GONE
            } ?: findViewById<View>(R.id.btnClose)?.let {
                it.visibility = View.GONE
            }
        }
        // Starts hidden; the page-start and page-finish callbacks below toggle it.
        progressBar = findViewById<ProgressBar>(R.id.progressBar)?.apply {
            visibility = View.GONE
        }
    }

    private fun setupWebView() {
        webView = findViewById<WebView>(R.id.webView)?.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                useWideViewPort = true
                // Although written inside `settings.apply`, this resolves to the enclosing
                // WebView. It exposes `WebAppInterface` to page scripts as `window.Android`, and
                // only methods marked `@JavascriptInterface` are callable from there.
                addJavascriptInterface(WebAppInterface(), "Android")
            }

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    progressBar?.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    progressBar?.visibility = View.GONE
                }

                // The error is only logged; the page stays as it is and the activity does not
                // close.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    mdebug("WebViewActivity Error: ${error?.description}")
                }

                private fun injectDebugJS(webView: WebView?) {
                    val js = """
                        (function() {
                            // 防止重复注入
                            if (window.__vConsoleInjected) return;
                            window.__vConsoleInjected = true;
                            
                            const isDev = window.location.port !== '';
                            const hostname = window.location.hostname;
                            
                            // 检查是否需要注入 vConsole
                            if (hostname.includes('test') || hostname.includes('publisher.example') || isDev) {
                                // 动态加载 vConsole 脚本
                                const script = document.createElement('script');
                                script.src = 'https://static.publisher.example/20250709/vconsole.min.js';
                                script.onload = function() {
                                    // 确保 VConsole 可用后初始化
                                    if (window.VConsole) {
                                        new window.VConsole();
                                    }
                                };
                                document.head.appendChild(script);
                            }
                        })();
                    """.trimIndent()

                    webView?.evaluateJavascript(js, null)
                }
            }

            // Called when page script calls `window.close()`; the screen then finishes the same
            // way as through the JS bridge.
            webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(window: WebView?) {
                    this@HHGamesWebViewActivity.showCloseConfirmationDialog()
                }
            }
        }

        val url = intent.getStringExtra("url")
        mdebug("HHGamesWebViewActivity Loading URL: $url")
        if (url != null) {
            // The token is read from `PackageSettings` under "hhGameToken" and attached to this
            // `loadUrl` request.
            val headers = mapOf(
                "Authorization" to "Bearer ${PackageSettings.get("hhGameToken")}",
            )
            // A layout without a WebView, or a missing "url" extra below, finishes the activity
            // immediately, which then resolves the promise in `onDestroy`.
            webView?.loadUrl(url, headers) ?: finish()
        } else {
            finish()
        }
    }

    inner class WebAppInterface {
        @JavascriptInterface
        fun closeWindow() {
            // Bridge methods are invoked off the main thread, so the finish is moved onto the UI
            // thread.
            runOnUiThread {
                mdebug(" HHGamesWebViewActivity JS -> closeWindow")
                this@HHGamesWebViewActivity.showCloseConfirmationDialog()
            }
        }
    }

    /**
     * Finishes immediately; no dialog is shown.
     */
    private fun showCloseConfirmationDialog() {
        this.finish()
    }

    /**
     * The WebView is stopped and destroyed before `super.onDestroy`. The promise is resolved on
     * every destruction, including recreation after a configuration change.
     */
    override fun onDestroy() {
        webView?.apply {
            stopLoading()
            destroy()
        }
        super.onDestroy()
        activityPromise?.resolve(Unit)
    }
}
