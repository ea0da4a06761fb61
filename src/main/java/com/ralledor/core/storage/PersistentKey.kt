package com.ralledor.core.storage

/**
 * Represents a collection of persistent keys used to retrieve stored data from an object that conforms to [ReadonlyKVStorage].
 * 
 * These keys are used to organize and access various types of persistent data throughout the application.
 */
object PersistentKey {
    /** Key for storing the first initialization time */
    const val FIRST_INIT_TIME = "firstInitTime"
    
    /** Key for storing application open ad limit timestamps */
    const val APP_OPEN_AD_LIMIT_TIMESTAMP = "appOpenAdLimitTimes"
    
    /** Key for storing remote game configuration */
    const val REMOTE_GAME_CONFIG = "remoteGameConfig"
    
    /** Key for storing remote social media configuration */
    const val REMOTE_SOCIAMEDIA_CONFIG = "socialMediaConfig"
    
    /** Key for storing third-party authentication tokens */
    const val THIRD_PARTY_TOKENS = "third-party-tokens"
    
    /** Key for current device timestamp */
    const val CURRENT_DEVICE_TIMESTAMP = "current_device_timestamp"
    
    /** Key for checking if current device is first login */
    const val CURRENT_DEVICE_IS_FIRST_LOGIN = "current_device_is_first_login"
    
    /** Key for last login time on device */
    const val LAST_LOGIN_TIME_FOR_DEVICE = "last_login_time_for_device"
    
    /** Key for checking if TP should be shown for current device */
    const val CURRENT_DEVICE_IS_SHOW_TP = "current_device_is_show_tp"
    
    /** Key for priority acceptance policy */
    const val PRIORITY_ACCEPT_POLICY = "priority-accept-policy"
    
    /** Key for age signals cache timestamp */
    const val AGE_SIGNALS_CACHE_TIME = "age_signals_cache_time"
    
    /** Key for ATT (App Tracking Transparency) authorization value */
    const val ATT_AUTH_VALUE = "att_auth_value"
    
    /** Key for checking if DMA should be shown for current device */
    const val CURRENT_DEVICE_IS_SHOW_DMA = "current_device_is_show_dma"
    
    /** Key for storing online data */
    const val ONLINE_DATA = "online_data"

    /** Key for host IPs cache */
    const val HOST_IPS_KEY = "host_ips_key"

    /** Key for authentication token data */
    const val TOKEN_DATA = "token_data"

  /** Ad revenue cache key */
  const val AD_REVENUE_CACHE = "TaichiTroasCache"

  /** History total ad revenue cache key */
  const val HISTORY_TOTAL_AD_REVENUE_CACHE = "history_total_ad_revenue"


}
