/*
 * Holds the event names given to the tracking kit as string constants, loosely grouped by area: ad
 * lifecycle, SDK start-up and account, role progress, payments, and the events that
 * AdEventTracking logs with consumer 2. Each value is the name that reaches the tracking kit, so
 * editing one renames that event for every caller.
 */
package com.ralledor.core.tracking

object TrackingEventName {

    // admob
    const val ADMOB_REVENUE_PAID = "admob_sdk"

    const val ADMOB_REVENUE = "Ad_income_"

    /**
     * onAdRevenuePaid passes this name to adjustLogAdRevenue only for APPLOVIN_MAX; every other
     * mediation gets ADMOB_REVENUE_PAID.
     */
    const val APPLOVIN_REVENUE_PAID = "applovin_max_sdk"

    /**
     * The names from here down to AD_REVENUE_PAID are logged through reportEvent, so each of these
     * events also carries the common ad and player fields.
     */
    const val AD_LOAD_FAIL = "sdkAdLoadFailed"
    const val AD_LOADED = "sdkAdLoaded"
    const val AD_USER_REWARDED = "sdkAdUserRewarded"
    const val AD_DISPLAYED = "sdkAdDisplayed"
    const val AD_DISPLAYED_FAIL = "sdkAdDisplayFailed"
    const val AD_CLICKED = "sdkAdClicked"
    const val AD_HIDDEN = "sdkAdHidden"
    const val AD_IMPRESSION = "sdkAdImpression"
    /**
     * Besides this event, onAdRevenuePaid logs SDK_REVENUE directly, without the template fields.
     */
    const val AD_REVENUE_PAID = "sdkAdRevenuePaid"

    const val AD_SHOW_REQUEST = "sdkAdShowRequest"
    const val AD_SHOW_REQUEST_RESULT = "sdkAdShowRequestResult"

    //sdk
    const val SDK_INIT_STARTED = "sdkInitStarted"
    const val SDK_INIT_STEP = "sdkInitStep"
    const val SDK_INIT_REMOTE_CONFIG_FETCHED = "sdkInitRemoteConfigFetched"
    const val SDK_INIT_SILENT_LOGGED_IN = "sdkInitSilentLoggedIn"
    const val SDK_INIT_SKIP_SILENT_LOGGED_IN = "sdkInitSkipSilentLoggedIn"
    const val SDK_INIT_DONE = "sdkInitDone"

    /**
     * Its value matches the key that reportEventToFacebook reads from the facebook token map,
     * where the string is written out literally.
     */
    const val SDK_AD_REVENUE = "sdkAdRevenue"
    const val SDK_DEVICE_ACTIVATION = "sdkDeviceActivation"
    const val SDK_LOGIN = "sdkUserLogin"
    const val SDK_LOGIN_CP = "sdkUserLoginCP"
    const val SDK_CREATE_ROLE = "sdkCreateRole"
    const val SDK_UPDATE_ROLE = "sdkUpdateRole"
    const val SDK_LOG_DEVICE = "sdk_log_device"

    const val SDK_SCENE = "sdk_scene"
    const val SDK_ENTER_BG = "sdk_enter_bg"

    const val GAME_COMPLETE_TUTORIAL  = "gameCompleteTutorial"
    const val GAME_CREATE_GROUP = "gameCreateGroup"

    //角色属性
    const val SDK_LEVEL_UP = "sdkLevelUp"
    const val SDK_VIP_LEVEL_UP = "sdkVipLevelUp"
    const val SDK_ROLE_USE_TIME = "sdkRoleUseTime"
    const val SDK_ROLE_USE_START = "sdkRoleUseStart"
    const val SDK_DEVICE_DAILY_USE_TIME = "sdkDeviceDailyUseTime"

    const val SDK_CONNECT = "sdkConnected"
    const val HTTP_ERROR = "sdkHttpError"

    const val LOGIN_RETENTION = "sdkLoginRetention_"

    const val CHECKOUT = "sdkCheckout"
    /**
     * Logged by onAdRevenuePaid with revenue_source set to IAA and the ad unit as product_id.
     */
    const val SDK_REVENUE = "sdkRevenue"


    const val IDFA_AUTHORIZATION = "sdkIdfaAuthorization"

    const val DMA_AUTHORIZATION = "sdkDmaAuthorization"

    //Google play
    const val SDK_AGE_SIGNALS_RESULT = "sdkAgeSignalsResult"
    const val SDK_PLAY_INTEGRITY_RESULT = "sdkPlayIntegrityCheckResult"
    const val SDK_PLAY_INTEGRITY_DIALOG_RESULT = "sdkPlayIntegrityDialogResult"

    const val PAYMENT_RESULT = "sdkPaymentResult"
    const val DELETE_ACCOUNT = "sdkDeleteAccount"

    const val SDK_NEW_USER = "sdkRegistration"
    const val SDK_ACHIEVE_LEVEL = "sdkAchieveLevel"
    const val SDK_ACHIEVE_VIP_LEVEL = "sdkAchieveVipLevel"
    const val SDK_PLACE_ORDER = "sdkPlaceOrder"
    const val SDK_SHARE = "sdkShare"

    const val MESSAGE_RESULT = "sdkMessageResult"
    const val SDK_PURCHASE_PRODUCT = "sdkPurchaseProduct"
    const val SDK_USE_EXTERNAL_BILL = "sdkUseExternalBill"

    /**
     * These three names go out with consumer 2, and ad_impression is logged only for APPLOVIN_MAX
     * and IRON_SOURCE.
     */
    const val AD_IMPRESSION_FIREBASE = "ad_impression"
    const val AD_IMPRESSION_REVENUE_FIREBASE = "Ad_Impression_Revenue"
    /**
     * Used as a prefix: processRevenueForThreshold appends a three-digit suffix, giving names from
     * Total_Ads_Revenue_001 to Total_Ads_Revenue_090.
     */
    const val AD_TOTAL_REVENUE_FIREBASE = "Total_Ads_Revenue_"
}
