/*
 * Keeps one role's online-session record, serializable to JSON with snake_case keys, and saves it
 * through the SDK storage helper under the "online_data" key. A record is built from a player id
 * plus GameRole or parsed back from a JsonElement. refresh, clear and resetTime each change fields
 * and then call recording to save the new state. refresh also copies level, vip level and server
 * type from the global SdkGlobals.gameRole.
 */
package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals
import com.ralledor.core.TimeUtils
import com.ralledor.core.logging.merror
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

@Serializable
class OnlineData() {
    @SerialName("player_id")
    var playerId: String = ""
    @SerialName("role_id")
    var roleId: String = ""
    @SerialName("server_id")
    var serverId: String = ""
    @SerialName("record_time")
    var recordTime = TimeUtils.currentTimeSeconds()
    @SerialName("online_time")
    var onlineDuration: Int = 0
    @SerialName("server_type")
    var serverType: ServerType = ServerType.UNSET
    var level = 0
    @SerialName("vip_level")
    var vipLevel = 0

    constructor(playerId: String, gameRole: GameRole) : this() {
        this.playerId = playerId
        roleId = gameRole.roleId
        serverId = gameRole.serverId
        level = gameRole.level
        vipLevel = gameRole.vipLevel
        recordTime = TimeUtils.currentTimeSeconds()
        onlineDuration = 0
        // Server type comes from the global role, not from the gameRole argument.
        serverType = SdkGlobals.gameRole?.serverType ?: ServerType.UNSET
    }

    /**
     * Absent keys keep the primary-constructor defaults, including the current time. It throws
     * only when role_id, server_id, record_time and online_time are all missing, so JSON holding
     * just one of them is accepted.
     */
    constructor(element: JsonElement) : this() {
        if (element.jsonObject.containsKey("player_id")) {
            playerId = element.get<String>("player_id") ?: ""
        }
        if (element.jsonObject.containsKey("role_id")) {
            roleId = element.get<String>("role_id") ?: ""
        }
        if (element.jsonObject.containsKey("server_id")) {
            serverId = element.get<String>("server_id") ?: ""
        }
        if (element.jsonObject.containsKey("server_type")) {
            serverType = ServerType.getEnumByValue(element.get<String>("server_type") ?: "")
        }
        if (element.jsonObject.containsKey("record_time")) {
            recordTime = element.get<Int>("record_time") ?: 0
        }
        if (element.jsonObject.containsKey("online_time")) {
            onlineDuration = element.get<Int>("online_time") ?: 0
        }
        if (element.jsonObject.containsKey("level")) {
            level = element.get<Int>("level") ?: 0
        }
        if (element.jsonObject.containsKey("vip_level")) {
            vipLevel = element.get<Int>("vip_level") ?: 0
        }
        if (!element.jsonObject.containsKey("role_id") && !element.jsonObject.containsKey("server_id") && !element.jsonObject.containsKey("record_time") && !element.jsonObject.containsKey("online_time")) {
            throw IllegalArgumentException("Invalid online format")
        }
    }


    fun recording() {
        SdkGlobals.storageHelper.writeValue("online_data", toString())
    }

    /**
     * onlineDuration becomes the seconds since the last recordTime, not a running total. For
     * example, recordTime 1000 and now 1060 give 60. If the clock is not ahead, the old duration
     * is kept and an error is logged, yet recordTime still moves to now.
     */
    fun refresh() {
        val tmp = TimeUtils.currentTimeSeconds()
        if(tmp > recordTime) {
            onlineDuration = tmp - recordTime
        }
        else {
            merror("[OnlineListener]: error timestamp = $tmp recordTime = $recordTime")
        }
        recordTime = tmp
        level = SdkGlobals.gameRole?.level ?: 0
        vipLevel = SdkGlobals.gameRole?.vipLevel ?: 0
        serverType = SdkGlobals.gameRole?.serverType ?: ServerType.UNSET
        recording()
    }

    /**
     * Leaves roleId and serverId empty, so isInvalid becomes true.
     */
    fun clear() {
        playerId = ""
        roleId = ""
        serverId = ""
        recordTime = TimeUtils.currentTimeSeconds()
        onlineDuration = 0
        serverType = ServerType.UNSET
        level = 0
        vipLevel = 0
        recording()
    }

    /**
     * True after clear or default construction, since both leave the ids empty.
     */
    val isInvalid: Boolean get() {
        return roleId.isEmpty() || serverId.isEmpty()
    }

    fun resetTime() {
        recordTime = TimeUtils.currentTimeSeconds()
        onlineDuration = 0
        recording()
    }

    /**
     * This JSON text is the value that recording stores.
     */
    override fun toString(): String {
        val json = SdkGlobals.sdkJson.encodeToString(OnlineData.serializer(), this)
        return json
    }
}
