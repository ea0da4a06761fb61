// Stand-in for the consentmanager SDK's CmpConfig: the CMP id, domain, app name and language.
package net.consentmanager.sdk.consentlayer.model

object CmpConfig {
    var id: String = ""
    var domain: String = ""
    var appName: String = ""
    var language: String = ""
    var debugMode = false
        private set

    fun enableDebugMode() {
        debugMode = true
    }
}
