// Stand-in for the consentmanager SDK's OnOpenCallback listener.
package net.consentmanager.sdk.common.callbacks

fun interface OnOpenCallback {
    fun onConsentLayerOpened()
}
