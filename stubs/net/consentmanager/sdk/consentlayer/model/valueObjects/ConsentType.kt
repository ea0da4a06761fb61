// Stand-in for the consentmanager SDK's ConsentType: the Google consent-mode kinds.
package net.consentmanager.sdk.consentlayer.model.valueObjects

enum class ConsentType {
    ANALYTICS_STORAGE,
    AD_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
