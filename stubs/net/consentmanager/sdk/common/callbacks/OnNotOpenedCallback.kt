// Stand-in for the consentmanager SDK's OnNotOpenedCallback listener.
package net.consentmanager.sdk.common.callbacks

fun interface OnNotOpenedCallback {
    fun onConsentLayerNotOpened()
}
