// Stand-in for the consentmanager SDK's CmpError kinds.
package net.consentmanager.sdk.common

enum class CmpError {
    NetworkError,
    ConsentLayerError
}
