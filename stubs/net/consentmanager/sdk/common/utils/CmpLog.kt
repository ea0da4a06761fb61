// Stand-in for the consentmanager SDK's CmpLog: keeps the log settings it is given.
package net.consentmanager.sdk.common.utils

object CmpLog {
    var level = 0
        private set
    var enabled = false
        private set

    fun setLogLevel(level: Int) {
        this.level = level
    }

    fun setLoggingEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
