/*
 * Collects the parameter keys placed in tracking event maps, mostly by AdEventTracking, whose
 * reportEvent attaches the ad and role keys to every ad event. The last two name per-user
 * counters, not event fields.
 */
package com.ralledor.core.tracking

object TrackingEventParameter {
    const val ROLE_NAME = "role_name"
    const val ROLE_ID = "role_id"
    /**
     * Sent by reportEvent on every ad event, and set to 0 when no game role is set.
     */
    const val LEVEL = "level"
    const val VIP_LEVEL = "vip_level"
    const val SERVER_ID = "server_id"
    const val SERVER_NAME = "server_name"
    const val PLAYER_ID = "player_id"

    const val AD_UNIT_ID = "ad_unit_id"
    const val AD_UNIT_NAME = "ad_unit_name"
    const val AD_MEDIATION = "ad_mediation"
    const val AD_TYPE = "ad_type"
    const val AD_FORMAT = "ad_format"
    const val AD_REVENUE = "ad_revenue"
    const val AD_NETWORK_NAME = "ad_network_name"
    const val AD_REVENUE_CURRENCY = "ad_revenue_currency"
    const val AD_PRECISION_TYPE = "ad_precision_type"

    const val AD_GAME_EXT = "game_extension_param"
    const val AD_GAME_PLACEMENT = "game_placement"
    const val AD_NETWORK_PLACEMENT = "ad_network_placement"

    const val AD_REWARD_AMOUNT = "ad_reward_amount"
    const val AD_REWARD_TYPE = "ad_reward_type"
    /**
     * AD_ERROR_NAME carries the string code from onGameRequestResult, while AD_ERROR_CODE carries
     * the integer code of load and display failures.
     */
    const val AD_ERROR_NAME = "error_name"
    const val AD_ERROR_CODE = "error_code"
    const val AD_ERROR_MESSAGE = "error_message"

    const val AD_STAY_TIME = "stay_time"

    //埋点
    const val AD_TOTAL_REWARDED = "total_ad_rewarded_count" // 总激励量
    /**
     * Both counters go to engine.trackUserAdd with an increment of one, once per reward and once
     * per show request.
     */
    const val AD_TOTAL_REQUEST = "total_ad_request_count" // 总请求量
}
