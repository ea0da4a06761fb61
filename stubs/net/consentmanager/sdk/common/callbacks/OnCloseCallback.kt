// Stand-in for the consentmanager SDK's OnCloseCallback listener.
package net.consentmanager.sdk.common.callbacks

fun interface OnCloseCallback {
    fun onConsentLayerClosed()
}
