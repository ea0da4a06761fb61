// Stand-in for the consentmanager SDK's CmpUIStrategy: how the consent layer is shown.
package net.consentmanager.sdk.consentlayer.model

enum class CmpUIStrategy {
    DIALOG
}
