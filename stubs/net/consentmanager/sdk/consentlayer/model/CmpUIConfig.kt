// Stand-in for the consentmanager SDK's CmpUIConfig: settings of the consent layer window.
package net.consentmanager.sdk.consentlayer.model

import net.consentmanager.sdk.common.callbacks.OnBackPressCallback

object CmpUIConfig {
    var uiStrategy: CmpUIStrategy = CmpUIStrategy.DIALOG
    var outsideTouchable = true
    var backPressCallback: OnBackPressCallback? = null
    var activityPreventBackPress = false
    var focusable = true
}
