/*
 * Holds a game role's identity, server details and progress for the SDK, and converts them to and
 * from JSON. A role can be built from a JsonElement, written out through SdkGlobals.sdkJson,
 * copied or cleared. It counts as available only while both roleId and serverId are non-empty.
 */
package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import com.ralledor.core.SdkGlobals
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 角色信息
 */
@Serializable
open class GameRole(
    open var roleId: String = "",
    open var serverId: String = "",
) {
    /**
     * The JSON key is "name", which the JsonElement constructor also reads.
     */
    @SerialName("name")
    open var roleName = ""

    /** 等级  */
    open var level = 0

    /** VIP等级  */
    open var vipLevel = 0

    /** 金币  */
    open var coins = 0

    /** 服务器名称  */
    var serverName = ""

    /** 服务器类型  */
    var serverType: ServerType = ServerType.UNSET

    /** 服务器平台  */
    var serverPlatform: String = ""

    /** 是否是第一次登录 */
    var isFirstLogin = false
    override fun toString(): String {
        return SdkGlobals.sdkJson.encodeToString(serializer(), this)
    }

    /**
     * 复制角色信息
     * @return GameRole
     */
    fun deepCopy(): GameRole {
        // The copy is always a plain GameRole, even when called on a subclass.
        val role = GameRole()
        role.roleName = roleName
        role.serverName = serverName
        role.serverId = serverId
        role.serverType = serverType
        // The copy's platform comes from the copied serverType, not from this role's
        // serverPlatform.
        role.serverPlatform = serverType.platform
        role.roleId = roleId
        role.level = level
        role.vipLevel = vipLevel
        role.coins = coins
        role.isFirstLogin = isFirstLogin
        return role
    }

    /** 获取json序列化  */
    val serialized: String
        get() = toString()

    /** 是否可用  */
    val isAvailable: Boolean
        get() = roleId.isNotEmpty() && serverId.isNotEmpty()

    /** 重置gameRole  */
    fun reset() {
        roleId = ""
        serverId = ""
        roleName = ""
        level = 0
        vipLevel = 0
        coins = 0
        serverName = ""
        serverType = ServerType.UNSET
        // This must follow the serverType reset so that the platform matches UNSET.
        serverPlatform = serverType.platform
        isFirstLogin = false
    }

    /**
     * serverType and serverPlatform are not read here, so they keep UNSET and "".
     */
    constructor(ele: JsonElement) : this() {
        roleId = JsonHelper.getJsonField(ele, "roleId", "")
        roleName = JsonHelper.getJsonField(ele, "name", "")
        serverId = JsonHelper.getJsonField(ele, "serverId", "")
        serverName = JsonHelper.getJsonField(ele, "serverName", "")
        level = JsonHelper.getJsonField(ele, "level", 0)
        vipLevel = JsonHelper.getJsonField(ele, "vipLevel", 0)
        coins = JsonHelper.getJsonField(ele, "coins", 0)
        isFirstLogin = JsonHelper.getJsonField(ele, "isFirstLogin", false)
    }
}
