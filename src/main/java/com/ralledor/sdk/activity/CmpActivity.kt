/*
 * Shows a consent-manager consent layer inside this activity and reports the outcome through a
 * static Promise. showDma creates a fresh promise, starts the activity from the current activity
 * and returns the promise. onCreate fills the shared CmpConfig and CmpUIConfig objects and creates
 * a CmpManager with this activity as its listener. onResume asks whether consent is required and
 * then either opens the layer or finishes. The callbacks settle the promise through closeActivity
 * with 1, 2 or 0, and only the first result reaches a pending promise. Button clicks also forward
 * derived consent flags to Firebase and Adjust.
 */
package com.ralledor.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.OnBackPressedCallback
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustThirdPartySharing
import com.ralledor.core.entities.RemoteGameConfig
import com.ralledor.core.logging.mdebug
import com.ralledor.core.utils.Promise
import com.ralledor.core.utils.PromiseInterface
import com.ralledor.core.utils.PromiseState
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.ActivityUtil
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.other.FirebaseSdkUtil
import net.consentmanager.sdk.CmpManager
import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.common.callbacks.OnBackPressCallback
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback
import net.consentmanager.sdk.common.callbacks.OnCloseCallback
import net.consentmanager.sdk.common.callbacks.OnErrorCallback
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback
import net.consentmanager.sdk.common.callbacks.OnOpenCallback
import net.consentmanager.sdk.common.utils.CmpLog
import net.consentmanager.sdk.consentlayer.model.CmpConfig
import net.consentmanager.sdk.consentlayer.model.CmpUIConfig
import net.consentmanager.sdk.consentlayer.model.CmpUIStrategy
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType
import net.consentmanager.sdk.consentmode.CmpGoogleAnalyticsInterface

class CmpActivity : BaseActivity(), OnOpenCallback, OnCloseCallback, OnNotOpenedCallback,
    OnErrorCallback, OnButtonClickedCallback, CmpGoogleAnalyticsInterface {

    companion object {
        /**
         * Static and shared: each showDma call replaces it, so callbacks always settle the promise
         * from the most recent launch.
         */
        lateinit var activityPromise: Promise<Int>
        /**
         * Reading an unassigned lateinit property throws, so callers check this first, for example
         * when the activity was started without showDma.
         */
        fun isActivityPromiseInitialized(): Boolean = ::activityPromise.isInitialized

        fun showDma(): PromiseInterface<Int> {
            // Assigned before startActivity, so the launched instance's callbacks resolve this
            // promise and not an older one.
            activityPromise = Promise()
            val intent = Intent()
            intent.setClass(AdapterUtil.application, CmpActivity::class.java)
            ActivityUtil.getCurrentActivity().startActivity(intent)
            return activityPromise
        }
    }

    private var cmpManager: CmpManager? = null
    /**
     * Set to this in onCreate; onResume treats null as an initialisation failure.
     */
    private var activity: Activity? = null

    /**
     * True from onCreate until the layer closes; the back-press logic and the CMP back callback
     * both read it.
     */
    private var isCmpShowing = false
    /**
     * Kept so onDestroy can clear the global CmpUIConfig callback only while it is still this
     * instance's.
     */
    private var backPressCallback: OnBackPressCallback? = null


    /**
     * The first call resolves the promise and later calls only finish; for example, an error after
     * a close still reports 1. The isFinishing check keeps repeated calls from calling finish()
     * again.
     */
    private fun closeActivity(result: Int) {
        // 1:Success  2:User Config Doesn't Need Showing  0:Error
        if (isActivityPromiseInitialized() && activityPromise.state == PromiseState.PENDING) {
            activityPromise.resolve(result)
        }
        if (!isFinishing) {
            finish()
        }
    }

    private fun setupBackPressHandler() {
        setFinishOnTouchOutside(false)
        // Registered with this activity as lifecycle owner, so the dispatcher removes it when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                Log.d("CMP", "CMP -> handleOnBackPressed")
                Log.d(
                    "CMP",
                    "CMP -> handleOnBackPressed: isCmpShowing=$isCmpShowing, activityPreventBackPress=${CmpUIConfig.activityPreventBackPress}"
                )

                // While the layer is showing, back is swallowed if activityPreventBackPress is set
                // (onCreate sets it), or if the CMP callback returns true.
                if (isCmpShowing) {
                    if (CmpUIConfig.activityPreventBackPress) {
                        Log.d("CMP", "CMP -> Back press intercepted")
                        return
                    }
                    val cmpCallback: OnBackPressCallback? = CmpUIConfig.backPressCallback
                    if (cmpCallback?.onBackPressed() == true) {
                        Log.d("CMP", "CMP -> Back press intercepted")
                        return
                    }
                }
                Log.d("CMP", "CMP -> Back press allowed")
                // Disabling itself before re-dispatching keeps this callback from catching the
                // same press again, so the default handling finishes the activity.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }



    /**
     * Logs under the event name "sdkDmaAuthorization"; a missing tracking kit skips logging, and
     * exceptions are printed so tracking cannot break the consent flow.
     */
    private fun trackEvent(event: Map<String, String>) {
        try {
            val trackingKit = AdapterUtil.getTrackingKit()
            trackingKit?.logEvent("sdkDmaAuthorization", event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onButtonClicked(event: CmpButtonEvent) {
        var ad_personalization = "0"
        var ad_user_data = "0"

        var p5 = false
        var p6 = false

        var p5AE = false
        var p6AE = false

        // The flags come from vendor and purpose checks, not from which button was pressed.
        // Example: vendor "s26" with purpose "c54" only sets p6 and p6AE, and both ad strings stay
        // "0"; the second check sets every flag.
        cmpManager?.let {
            if (it.hasVendor("s26") && it.hasPurpose("c54")) {
                p6 = true
                p6AE = true
            }
            if (it.hasVendor("s1") && it.hasVendor("s26") && it.hasPurpose("c52")) {
                ad_personalization = "1"
                ad_user_data = "1"
                p5 = true
                p6 = true
                p5AE = true
                p6AE = true
            }
        }

        FirebaseSdkUtil.setConsent(p6, p6AE, p5, p5AE)
        // 创建隐私声明
        val adjustPrivacy = AdjustThirdPartySharing(true)

        val remoteConfig: RemoteGameConfig? = AdapterUtil.getRemoteConfig()
        // EEA 治域标记
        val eea = if (remoteConfig?.isInEU == true) "1" else "0"
        adjustPrivacy.addGranularOption("google_dma", "eea", eea)
        // 广告个性化同意
        adjustPrivacy.addGranularOption("google_dma", "ad_personalization", ad_personalization)
        // 广告用户数据同意
        adjustPrivacy.addGranularOption("google_dma", "ad_user_data", ad_user_data)
        // Sends the three granular "google_dma" options, each "1" or "0", to Adjust as one
        // third-party sharing record.
        Adjust.trackThirdPartySharing(adjustPrivacy)

        // Covers all five button events, so each click logs a named select_type.
        val selectType = when (event) {
            CmpButtonEvent.AcceptAll -> "AcceptAll"
            CmpButtonEvent.Close -> "Close"
            CmpButtonEvent.RejectAll -> "RejectAll"
            CmpButtonEvent.Save -> "Save"
            CmpButtonEvent.Unknown -> "Unknown"
        }

        // The "end" event pairs with the "start" event logged in onResume just before the layer
        // opens.
        trackEvent(mapOf("type" to "end", "select_type" to selectType))
        mdebug("CMP -> onButtonClicked -> selectType:" + selectType)
    }


    override fun onConsentLayerClosed() {
        isCmpShowing = false
        mdebug("CMP -> onConsentLayerClosed -> Not yet implemented")
        if (!isFinishing) {
            closeActivity(1) // Success
        }
    }

    override fun onConsentLayerNotOpened() {

        mdebug("CMP -> onConsentLayerNotOpened -> Not yet implemented")
        // Reported as 2, the same result as when consent is not required.
        closeActivity(2)
    }

    override fun onConsentLayerOpened() {
        isCmpShowing = true
        // Hides the overlay shown in onCreate now that the layer is visible.
        isShowLoadingOverlay(false)
        mdebug("CMP -> onConsentLayerOpened -> Not yet implemented")
    }

    // Configure the consent manager and show the loading overlay
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        // The overlay covers the screen until the layer opens or consent turns out not to be
        // needed.
        isShowLoadingOverlay(true)
        isCmpShowing = true

        // Configure CMP
        val cmpConfig = CmpConfig
        cmpConfig.id = PackageSettings["dmaAppId"]
        cmpConfig.domain = PackageSettings["dmaDomain"]
        cmpConfig.appName = packageManager.getApplicationLabel(applicationInfo).toString()
        cmpConfig.language = AdapterUtil.currentLanguage.lang

        try {
            val core = AdapterUtil.getSdkCore()
            if (core?.isDebug == true) {
                // Verbose CMP logging and debug mode are enabled only when the SDK core reports
                // debug.
                CmpLog.setLogLevel(2)
                CmpLog.setLoggingEnabled(true)
                cmpConfig.enableDebugMode()
            }
            // Creation failures are tracked, resolve the promise with 0, and return before the UI
            // config and back handling are set up.
            val manager = CmpManager.createInstance(this, cmpConfig)
            manager.addEventListeners(this, this, this, this, this, this)
            cmpManager = manager
        } catch (error: Exception) {
            error.printStackTrace()
            trackEvent(mapOf("type" to "error", "message" to "CMP init exception: " + error.message))
            closeActivity(0)
            return
        }

        // Configure CmpUiConfig
        val cmpUiConfig = CmpUIConfig
        cmpUiConfig.uiStrategy = CmpUIStrategy.DIALOG
        cmpUiConfig.outsideTouchable = false

        // Returning isCmpShowing means the CMP intercepts back presses only while its layer is
        // marked as showing.
        val callback = OnBackPressCallback {
            isCmpShowing
        }
        backPressCallback = callback
        cmpUiConfig.backPressCallback = callback
        cmpUiConfig.activityPreventBackPress = true
        cmpUiConfig.focusable = true

        // Setup back press handling
        setupBackPressHandler()
    }

    override fun onErrorOccurred(type: CmpError, message: String) {
        mdebug("CMP -> onErrorOccurred -> Not yet implemented")
        trackEvent(mapOf("type" to "error", "message" to message))
        closeActivity(0)
    }

    override fun onResume() {
        super.onResume()
        // A missing manager or activity means onCreate failed, so the promise gets 0.
        if (cmpManager == null || activity == null) {
            trackEvent(mapOf("type" to "error", "message" to "CMP init exception or activity not init"))
            closeActivity(0)
            return
        }
        cmpManager?.checkConsentIsRequired({
            if (it) {
                println("CMP -> isConsentRequired：true")
                // Make sure to call UI operations on the UI thread
                runOnUiThread {
                    trackEvent(mapOf("type" to "start"))
                    // The consent check answers asynchronously, so the activity may have started
                    // finishing; in that case the layer is not opened and the result is 0.
                    if (activity?.isFinishing == false && activity?.isDestroyed == false) {
                        cmpManager?.openConsentLayer(activity!!)
                    } else {
                        trackEvent(mapOf("type" to "error", "message" to "CMP don't show，Activity is not active"))
                        closeActivity(0)
                    }
                }
            } else {
                println("CMP -> isConsentRequired：false -> finish()")
                isShowLoadingOverlay(false)
                closeActivity(2) // No need to show consent interface
            }
        }, true)
    }

    override fun onDestroy() {
        // Clears the global callback only if it is still this instance's, so a newer CmpActivity's
        // callback is not removed.
        if (backPressCallback != null && CmpUIConfig.backPressCallback === backPressCallback) {
            CmpUIConfig.backPressCallback = null
        }
        backPressCallback = null
        super.onDestroy()
    }

    override fun updateGoogleConsent(consentMap: Map<ConsentType, ConsentStatus>){
        // Consent-mode updates are only logged here; nothing else uses the map.
        mdebug("CMP -> updateGoogleConsent -> $consentMap")
    }
}
