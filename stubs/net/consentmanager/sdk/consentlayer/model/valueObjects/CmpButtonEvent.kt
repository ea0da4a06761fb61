// Stand-in for the consentmanager SDK's CmpButtonEvent: the button the user pressed in the layer.
package net.consentmanager.sdk.consentlayer.model.valueObjects

enum class CmpButtonEvent {
    AcceptAll,
    Close,
    RejectAll,
    Save,
    Unknown
}
