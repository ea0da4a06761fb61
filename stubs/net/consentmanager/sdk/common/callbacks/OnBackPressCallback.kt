// Stand-in for the consentmanager SDK's OnBackPressCallback: true when the back press is taken.
package net.consentmanager.sdk.common.callbacks

fun interface OnBackPressCallback {
    fun onBackPressed(): Boolean
}
