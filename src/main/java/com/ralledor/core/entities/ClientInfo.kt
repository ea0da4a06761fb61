/*
 * Gathers the device, app and locale identifiers that describe one client into a serializable
 * value. The companion factory builds an instance from `SdkGlobals`, and callers can then read it
 * as a JSON string or as a flat string map. The constructor fields decide equality, while
 * `country` and `sandbox` are extra mutable state that equality ignores.
 */
package com.ralledor.core.entities

import com.ralledor.core.PackageSettings2
import com.ralledor.core.SdkGlobals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ClientInfo(
    val gameCode: String,
    val sCode: String,
    val deviceId: String,
    val packageName: String,
    val sdkVersion: String,
    val os: String,
    val osVersion: String,
    var idfa: String,
    val idfv: String,
    val deviceModel: String,
    val deviceBrand: String,
    val clientVersion: String,
    val clientBuildVersion: String,
    @SerialName("gameLang")
    var gameLanguage: String,
    var adid: String,
    var regionCode: String,
    var sfCode: String = ""
) {
    /**
     * Declared in the body, so it is not a constructor argument and `equals` and `hashCode` ignore
     * it; it still has a backing field, so kotlinx.serialization encodes it when it differs from
     * its default.
     */
    var country: String = ""

    var sandbox: Boolean = false

    /**
     * Re-encodes the whole object on every read, so it reflects later changes to the `var` fields.
     */
    val serialized: String get() = toString()

    /**
     * Uses the same keys as the JSON form, including `gameLang`, but it leaves out `osVersion`,
     * `idfv` and `sandbox` and adds `country`.
     */
    fun map(): Map<String, String> = mapOf(
        "gameCode" to gameCode,
        "sCode" to sCode,
        "deviceId" to deviceId,
        "packageName" to packageName,
        "sdkVersion" to sdkVersion,
        "os" to os,
        "idfa" to idfa,
        "deviceModel" to deviceModel,
        "deviceBrand" to deviceBrand,
        "clientVersion" to clientVersion,
        "clientBuildVersion" to clientBuildVersion,
        "gameLang" to gameLanguage,
        "adid" to adid,
        "regionCode" to regionCode,
        "country" to country,
        "sfCode" to sfCode
    )

    companion object {
        // Reads every field except two from `deviceStore` at call time, so each call reflects the
        // store as it is then. `sdkVersion` is a fixed literal and `gameLanguage` comes from
        // `SdkGlobals.language`.
        fun default() = ClientInfo(
            gameCode = SdkGlobals.deviceStore.readSetting("gameCode"),
            sCode = SdkGlobals.deviceStore.readSetting("sCode"),
            deviceId = SdkGlobals.deviceStore.readSetting("deviceId"),
            packageName = SdkGlobals.deviceStore.readSetting("packageName"),
            sdkVersion = "6.5.7",
            os = SdkGlobals.deviceStore.readSetting("os"),
            osVersion = SdkGlobals.deviceStore.readSetting("osVersion"),
            idfa = SdkGlobals.deviceStore.readSetting("idfa"),
            idfv = SdkGlobals.deviceStore.readSetting("idfv"),
            deviceModel = SdkGlobals.deviceStore.readSetting("deviceModel"),
            deviceBrand = SdkGlobals.deviceStore.readSetting("deviceBrand"),
            clientVersion = SdkGlobals.deviceStore.readSetting("clientVersion"),
            clientBuildVersion = SdkGlobals.deviceStore.readSetting("clientBuildVersion"),
            gameLanguage = SdkGlobals.language.lang,
            adid = SdkGlobals.deviceStore.readSetting("adid"),
            regionCode = SdkGlobals.deviceStore.readSetting("regionCode"),
            sfCode = SdkGlobals.deviceStore.readSetting("sfCode")
        )
    }

    /**
     * The default `Json` instance skips values equal to their defaults, so an empty `sfCode` or
     * `country` and a false `sandbox` do not appear in the output.
     */
    override fun toString(): String = Json.encodeToString(serializer(), this)

    /**
     * Compares all 17 constructor fields and none of the body properties, so two objects that
     * differ only in `country` or `sandbox` are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientInfo) return false

        if (gameCode != other.gameCode) return false
        if (sCode != other.sCode) return false
        if (deviceId != other.deviceId) return false
        if (packageName != other.packageName) return false
        if (sdkVersion != other.sdkVersion) return false
        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (idfa != other.idfa) return false
        if (idfv != other.idfv) return false
        if (deviceModel != other.deviceModel) return false
        if (deviceBrand != other.deviceBrand) return false
        if (clientVersion != other.clientVersion) return false
        if (clientBuildVersion != other.clientBuildVersion) return false
        if (gameLanguage != other.gameLanguage) return false
        if (adid != other.adid) return false
        if (regionCode != other.regionCode) return false
        if (sfCode != other.sfCode) return false

        return true
    }

    /**
     * Folds the same 17 fields in the same order as `equals`, multiplying by 31 at each step, so
     * equal objects produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = gameCode.hashCode()
        result = 31 * result + sCode.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + sdkVersion.hashCode()
        result = 31 * result + os.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + idfa.hashCode()
        result = 31 * result + idfv.hashCode()
        result = 31 * result + deviceModel.hashCode()
        result = 31 * result + deviceBrand.hashCode()
        result = 31 * result + clientVersion.hashCode()
        result = 31 * result + clientBuildVersion.hashCode()
        result = 31 * result + gameLanguage.hashCode()
        result = 31 * result + adid.hashCode()
        result = 31 * result + regionCode.hashCode()
        result = 31 * result + sfCode.hashCode()
        return result
    }

}
