/*
 * Shows the page from the launch intent's "url" extra in a WebView, with a progress bar, a close
 * button and a script bridge named Android. onCreate inflates the layout, then setupUI and
 * setupWebView find the views, set zoom, storage and user agent, install the clients and load the
 * URL. Every way out (close button, back at the start of history, window.close, bridge calls) goes
 * through showCloseConfirmationDialog, and onDestroy stops and destroys the WebView.
 */
package com.ralledor.sdk.activity

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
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
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.JsonUtil
import com.ralledor.sdk.utils.WebUtils

import org.json.JSONObject

class WebViewActivity : BaseActivity() {
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    private fun setupUI() {
        findViewById<View>(R.id.btnClose)?.let {
            it.setOnClickListener { showCloseConfirmationDialog() }
        }

        progressBar = findViewById(R.id.progressBar)
        progressBar?.visibility = View.GONE
    }

    private fun setupWebView() {
        webView = findViewById(R.id.webView)

        val settings = webView?.settings
        // JavaScript and DOM storage must be on for page scripts and the bridge; pinch zoom is
        // allowed but the on-screen zoom buttons stay hidden.
        settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }

        // The tag is appended only for a non-empty game code, so code abc gives the default agent,
        // a space, then nswv-android/abc; otherwise the default agent is kept.
        val defaultUA = settings?.userAgentString
        AdapterUtil.sdkCore?.clientInfo?.let { clientInfo ->
            clientInfo.gameCode?.let { gameCode ->
                if (gameCode.isNotEmpty()) {
                    val gameCodeUA = "nswv-android/$gameCode"
                    mdebug("[WebView]: userAgent: $gameCodeUA)")
                    settings?.userAgentString = "$defaultUA $gameCodeUA"
                }
            }
        }

        // Page scripts reach WebAppInterface as window.Android, and only its @JavascriptInterface
        // methods are callable.
        webView?.addJavascriptInterface(WebAppInterface(), "Android")

        webView?.webViewClient = object : WebViewClient() {
            private fun injectDebugJS(webView: WebView?) {
                webView?.evaluateJavascript(VCONSOLE_JS, null)
            }

            private val VCONSOLE_JS = """
            (function() {
                // 防止重复注入
                if (window.__vConsoleInjected) return;
                window.__vConsoleInjected = true;
                
                const isDev = window.location.port !== '';
                const hostname = window.location.hostname;
                
                // 检查是否需要注入 vConsole
                if (hostname.includes('test') || hostname.includes('acme-play.example') || isDev) {
                    // 动态加载 vConsole 脚本
                    const script = document.createElement('script');
                    script.src = 'https://static.acme-cdn.example/20250709/vconsole.min.js';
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

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar?.visibility = View.GONE
            }

            // Only the given page's site stays in this view, where scripts reach the bridge; other sites open in the browser.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val target = request?.url ?: return false
                // Hosts must match exactly: another path on the launch host loads here, while a
                // subdomain or any other host goes to the browser, and returning true cancels the
                // load in the view.
                if (target.host == Uri.parse(intent.getStringExtra("url")).host) return false
                WebUtils.openBrowser(this@WebViewActivity, target.toString())
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar?.visibility = View.VISIBLE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Load errors are only logged; the page stays as the WebView renders it.
                super.onReceivedError(view, request, error)
                mdebug("WebViewActivity Error: ${error?.description.toString()}")
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            // A page calling window.close closes the whole activity.
            override fun onCloseWindow(window: WebView?) {
                showCloseConfirmationDialog()
            }
        }

        // 加载URL
        val url = intent.getStringExtra("url")
        mdebug("WebViewActivity Loading URL: $url")

        // With no url extra nothing loads and the activity finishes at once.
        url?.let { webView?.loadUrl(it) } ?: finish()
    }

    /**
     * Bridge calls arrive on a WebView thread, not the main thread, so methods that touch the
     * activity post their work with runOnUiThread.
     */
    inner class WebAppInterface {
        @JavascriptInterface
        fun closeWindow() {
            runOnUiThread { showCloseConfirmationDialog() }
        }

        @JavascriptInterface
        fun closeWebView() {
            runOnUiThread { showCloseConfirmationDialog() }
        }

        @JavascriptInterface
        fun getClientInfo(): String {
            // Returns an empty string when the core or its client info is missing, otherwise the
            // client info's toString.
            var params: String = ""
            AdapterUtil.sdkCore?.clientInfo?.let { clientInfo ->
                params = clientInfo.toString()
            }
            mdebug("WebViewActivity getClientInfo: $params")
            return params
        }

        @JavascriptInterface
        fun logEvent(name: String, params: String, consumer: Int) {
            try {
                // params must be JSON object text; malformed input throws, is caught and logged,
                // and the event is not sent. consumer is passed through unchanged.
                val json = JSONObject(params)
                Log.d("JS_EVENT", "Event: $name, Params: $json, Consumer: $consumer")

                NovaKit.logEvent(name, JsonUtil.jsonObjectToMap(json), consumer)

            } catch (e: Exception) {
                Log.e("JS_EVENT", "Error processing event: $name", e)
            }

        }

        @JavascriptInterface
        fun openBrowser(url: String, isClose: Boolean) {
            // The activity finishes only when isClose is true and opening succeeded; if opening
            // throws, the error is logged and the page stays.
            runOnUiThread {
                try {
                    WebUtils.openBrowser(this@WebViewActivity, url)
                    if (isClose) {
                        showCloseConfirmationDialog()
                    }
                } catch (e: Exception) {
                    mdebug("WebViewActivity Error opening URL: $url, ${e.message}")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupUI and setupWebView, which look up its views; setupUI
        // runs first so the progress bar is assigned before the URL starts loading.
        setContentView(R.layout.common_web_view)

        setupUI()
        setupWebView()

        // 使用 AndroidX Activity 的 OnBackPressedCallback
        onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 处理返回逻辑
                if (webView?.canGoBack() == true) {
                    webView?.goBack()
                } else {
                    showCloseConfirmationDialog()
                }
            }
        })
    }

    private fun showCloseConfirmationDialog() {
        finish()
    }

    override fun onDestroy() {
        webView?.stopLoading()
        webView?.destroy()
        super.onDestroy()
    }
}
