// Stand-in for the consentmanager SDK's OnButtonClickedCallback listener.
package net.consentmanager.sdk.common.callbacks

import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent

fun interface OnButtonClickedCallback {
    fun onButtonClicked(event: CmpButtonEvent)
}
