/*
 * Captures the context of an ad request as a JSON string produced by toString. The context covers
 * the unit id, game extension data, player, game role, client info and a generated ad UUID. The
 * secondary constructor reads SdkGlobals once, when the object is built. Later session or role
 * changes are therefore not reflected.
 */
package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals
import com.ralledor.core.TimeUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.random.Random

@Serializable
class AdCustomerData() {
    private var unitId: String = ""
    private var orderId: String = ""
    private var gameCode: String = ""
    private var uuid: String = ""
    private var sdkVersion: String = ""
    private var playerId: String = ""
    private var serverId: String = ""
    private var roleId: String = ""
    private var roleName: String = ""
    private var roleLevel: Int = 0
    private var gameExt: String = ""
    private var packageName: String = ""
    private var os: String = ""
    private var adUuid: String = ""

    // Fills the ad context from the current SDK session, player and game role
    constructor(unitId: String, extensionParam: String) : this() {
        this.unitId = unitId
        gameExt = extensionParam
        gameCode = SdkGlobals.buildClientInfo().gameCode
        uuid = SdkGlobals.player?.uuid ?: ""
        sdkVersion = SdkGlobals.buildClientInfo().sdkVersion
        playerId = SdkGlobals.getPlayerId()
        // Without a current game role, server, role id and role name become empty and the level
        // becomes 0.
        serverId = SdkGlobals.gameRole?.serverId ?: ""
        roleId = SdkGlobals.gameRole?.roleId ?: ""
        roleName = SdkGlobals.gameRole?.roleName ?: ""
        roleLevel = SdkGlobals.gameRole?.level ?: 0
        packageName = SdkGlobals.buildClientInfo().packageName
        os = SdkGlobals.buildClientInfo().os
        // Gives a six-digit suffix from 100000 to 999999; for example, device d1, time 5000 and a
        // draw of 123456 give d1.5000.123456.
        adUuid = SdkGlobals.buildClientInfo().deviceId + "." + TimeUtils.currentTimeMillis() + "." + Random.nextInt(100000, 1000000)
    }

    override fun toString(): String {
        // With default Json settings, fields still at their empty or zero defaults are left out of
        // the output.
        return Json.encodeToString(AdCustomerData.serializer(), this)
    }
}
