/*
 * Process-wide singleton holding SDK state: mode flags, the current player and role, the language,
 * the attached engine and lazily built stores. Persistent values go through storageHelper, which
 * reaches storage only via engine, so reads before attachEngine return "" and writes are dropped.
 * remoteGameConfig and thirdPartyTokens fall back to stored JSON. buildClientInfo assembles
 * request metadata from the language, device settings and config.
 */
package com.ralledor.core

import com.ralledor.core.entities.ClientInfo
import com.ralledor.core.entities.GameRole
import com.ralledor.core.entities.GameTheme
import com.ralledor.core.entities.GameThemeBase
import com.ralledor.core.entities.Player
import com.ralledor.core.entities.RemoteGameConfig
import com.ralledor.core.entities.ThirdPartyTokens
import com.ralledor.core.globals.Language
import com.ralledor.core.tracking.TrackingKit
import kotlinx.serialization.json.Json

object SdkGlobals {

    var sandbox: Boolean = false
    var loggingEnabled: Boolean = false
    var initialized: Boolean = false
    var isDebug: Boolean = false

    var player: Player? = null
    var remoteGameConfig: RemoteGameConfig? = null
        // A value held in memory skips storage. A blank stored value yields null, and null is
        // cached, so the next read looks in storage again.
        get() = field ?: run {
            val configString = storageHelper.readValue("remoteGameConfig")
            if (configString.isBlank()) null else RemoteGameConfig(configString)
        }.also {
            field = it
        }
    var engine: EngineInterface? = null
    var gameRole: GameRole? = null
    lateinit var trackingKit: TrackingKit

    /**
     * Built on first use, not when the object is initialized.
     */
    internal val storageHelper: StorageHelper by lazy { createStorageHelper() }

    val deviceStore: PackageSettings2 by lazy { createDeviceStore() }

    val configHolder = AnalyticsTracker()
    var language: Language = Language.ENGLISH

    fun attachEngine(engine: EngineInterface) {
        this.engine = engine
    }

    fun applyLanguage(language: Language) {
        this.language = language
    }

    /**
     * Returns "" when no player is set, which callers cannot tell apart from an empty ID; the role
     * and server getters below work the same way.
     */
    fun getPlayerId(): String {
        return player?.playerId ?: ""
    }

    fun getRoleId(): String {
        return gameRole?.roleId ?: ""
    }

    fun getServerId(): String {
        return gameRole?.serverId ?: ""
    }

    fun buildClientInfo(): ClientInfo {
        return ClientInfo.default().apply {
            gameLanguage = language.lang
            adid = deviceStore.readSetting("adid")
            idfa = deviceStore.readSetting("idfa")
            remoteGameConfig?.let {
                country = it.country
            }
            sfCode = deviceStore.readSetting("sfCode")
            // The qualifier is needed because inside apply a bare sandbox would refer to
            // ClientInfo's own property and assign it to itself.
            sandbox = SdkGlobals.sandbox
        }
    }

    fun isDeveloperMode(): Boolean {
        // Only the exact value "develop" turns developer mode on.
        return deviceStore.readSetting("developerMode") == "develop"
    }

    /**
     * Returns PackageSettings2 itself rather than constructing a new store.
     */
    fun createDeviceStore(): PackageSettings2 = PackageSettings2

    private fun createStorageHelper(): com.ralledor.core.StorageHelper = com.ralledor.core.StorageHelper()

    /**
     * Built from storage on first access; if no engine is attached at that moment, it is built
     * from "".
     */
    val thirdPartyTokens: ThirdPartyTokens by lazy { loadThirdPartyTokens() }
    val gameTheme: GameTheme = GameTheme(GameThemeBase())

    val sdkJson: Json = Json {
        encodeDefaults = true     // encode default values as well
    }

    private fun loadThirdPartyTokens(): ThirdPartyTokens {
        val jsonString = storageHelper.readValue("third-party-tokens")
        return ThirdPartyTokens(jsonString)
    }
}
