/*
 * Holds the mutable details of one ad event. Without arguments it defaults to an APPLOVIN_MAX
 * rewarded ad with empty strings and a zero startTime.
 */
package com.ralledor.core.entities

class AdEventInfo {
    //广告平台类型
    var mediation = AdMediation.APPLOVIN_MAX

    //广告类型
    var type = AdType.REWARDED

    //广告ID
    var unitId = ""

    //游戏内部广告请求点
    var gamePlacement = ""

    var startTime = 0L

    // customer data
    var customerDataStr = ""

    // 三方广告平台
    var adNetworkName = ""

    // 三方广告平台对应的id
    var adNetworkPlacement = ""

    constructor()
    constructor(mediation: AdMediation, type: AdType, unitId: String) {
        this.mediation = mediation
        this.type = type
        this.unitId = unitId
    }

    /**
     * customerDataStr, adNetworkName and adNetworkPlacement are left out of this text.
     */
    override fun toString(): String {
        return "AdEventInfo(mediation=$mediation, type=$type, unitId='$unitId', gamePlacement='$gamePlacement', startTime=$startTime) "
    }
}
