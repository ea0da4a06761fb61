// Stand-in for the consentmanager SDK's CmpManager. There is no consent server: consent is
// required until the user has answered, openConsentLayer records the request and tells the
// listeners it opened (or, once answered, that it did not), and the answer comes only from a test's pressButton call, which grants
// every vendor and purpose on AcceptAll and none on RejectAll.
package net.consentmanager.sdk

import android.app.Activity
import android.content.Context
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback
import net.consentmanager.sdk.common.callbacks.OnCloseCallback
import net.consentmanager.sdk.common.callbacks.OnErrorCallback
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback
import net.consentmanager.sdk.common.callbacks.OnOpenCallback
import net.consentmanager.sdk.consentlayer.model.CmpConfig
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType
import net.consentmanager.sdk.consentmode.CmpGoogleAnalyticsInterface

class CmpManager private constructor(val config: CmpConfig) {
    private var open: OnOpenCallback? = null
    private var close: OnCloseCallback? = null
    private var notOpened: OnNotOpenedCallback? = null
    private var error: OnErrorCallback? = null
    private var buttonClicked: OnButtonClickedCallback? = null
    private var googleAnalytics: CmpGoogleAnalyticsInterface? = null

    /** Activities the consent layer was asked to open on. */
    val openRequests = mutableListOf<Activity>()

    fun addEventListeners(
        open: OnOpenCallback?, close: OnCloseCallback?, notOpened: OnNotOpenedCallback?,
        error: OnErrorCallback?, buttonClicked: OnButtonClickedCallback?,
        googleAnalytics: CmpGoogleAnalyticsInterface?
    ) {
        this.open = open
        this.close = close
        this.notOpened = notOpened
        this.error = error
        this.buttonClicked = buttonClicked
        this.googleAnalytics = googleAnalytics
    }

    fun hasVendor(id: String): Boolean = answer == CmpButtonEvent.AcceptAll

    fun hasPurpose(id: String): Boolean = answer == CmpButtonEvent.AcceptAll

    fun checkConsentIsRequired(onCheckIsConsentRequired: (Boolean) -> Unit, isCached: Boolean) {
        onCheckIsConsentRequired(answer == null)
    }

    fun openConsentLayer(activity: Activity) {
        openRequests.add(activity)
        if (answer != null) notOpened?.onConsentLayerNotOpened() else open?.onConsentLayerOpened()
    }

    /** The user's press in the open consent layer; afterwards the layer closes. */
    fun pressButton(event: CmpButtonEvent) {
        if (event == CmpButtonEvent.AcceptAll || event == CmpButtonEvent.RejectAll) answer = event
        val status = if (answer == CmpButtonEvent.AcceptAll) ConsentStatus.GRANTED else ConsentStatus.DENIED
        buttonClicked?.onButtonClicked(event)
        googleAnalytics?.updateGoogleConsent(ConsentType.values().associateWith { status })
        close?.onConsentLayerClosed()
    }

    companion object {
        /** The user's last accept-all or reject-all answer in this process. */
        private var answer: CmpButtonEvent? = null

        /** The manager made last, for a test to press a button in its layer. */
        var current: CmpManager? = null
            private set

        fun createInstance(context: Context, config: CmpConfig): CmpManager {
            if (config.id.isEmpty() || config.domain.isEmpty()) {
                throw IllegalArgumentException("CMP id and domain must be set")
            }
            return CmpManager(config).also { current = it }
        }
    }
}
