package com.ralledor.core.storage

/**
 * A collection of key constants for retrieving settings from anything that implements [ReadonlyKVStorage].
 *
 * These keys are used to organize and access specific configuration values and metadata within the application.
 * Like analytics, identifiers, ad units, etc.
 *
 * The keys are organized into categories:
 * - Root keys: General application settings
 * - [Client]: Client and device information
 * - [Applovin]: MAX (AppLovin Max) settings
 * - [Admob]: Google AdMob settings
 * - [Adjust]: Adjust (Attribution) settings
 * - [Firebase]: Firebase specific settings
 * - [Facebook]: Facebook SDK specific settings
 * - [TD]: ThinkingData settings
 * - [Line]: LINE platform settings
 * - [Kakao]: Kakao platform settings
 * - [HHGame]: HH Game settings
 * - [SoBot]: SoBot/Sobot platform settings
 * - [Dma]: DMA platform settings
 */
object PackageSettingsKey {
    // Root keys - General application settings
    const val S_CODE = "sCode"
    /**
     * Every value here is the literal key handed to storage, so changing a string makes lookups
     * miss entries kept under the old one.
     */
    const val SF_CODE = "sfCode"
    const val SDK_TAG = "sdkTag"
    const val DEVELOPER_MODE = "developerMode"
    const val DEVELOPER_ENVIRONMENT = "developerEnvironment"
    /**
     * This is separate from DEVELOPER_ENVIRONMENT, since the two strings name different entries.
     */
    const val NETWORK_ENVIRONMENT = "networkEnvironment"
    const val SCREEN = "screen"
    const val MANUFACTURER = "manufacturer"
    const val NETWORK_OPERATOR = "networkOperator"
    /**
     * The stored key is clientIp, so lookups go by this string and not by the constant's name.
     */
    const val NETWORK_CLIENT_IP = "clientIp"
    const val REGION_CODE = "regionCode"
    const val REGIONAL_AGENT = "regionalAgent"
    const val APPLE_APP_ID = "appleAppId"
    const val GAME_CODE = "gameCode"

    /**
     * Client-related keys.
     * These keys are used to access client-related information, such as identifiers, package and device information.
     */
    object Client {
        // Client information
        const val ANDROIDID = "androidId"
        /**
         * This is distinct from Adjust.ADID, which maps to adjustAdid, so the same constant name
         * reads a different entry.
         */
        const val ADID = "adid"
        /**
         * Likewise, this is separate from Adjust.IDFA and Adjust.IDFV.
         */
        const val IDFA = "idfa"
        const val IDFV = "idfv"

        // OS information
        const val OS = "os"
        const val OS_VERSION = "osVersion"
        /**
         * This is a separate key from the root SDK_TAG.
         */
        const val SDK_VERSION = "sdkVersion"

        // Package information
        const val PACKAGE_NAME = "packageName"
        /**
         * Package, client and client build versions are three separate entries.
         */
        const val PACKAGE_VERSION = "packageVersion"
        const val CLIENT_VERSION = "clientVersion"
        const val CLIENT_BUILD_VERSION = "clientBuildVersion"

        // Device information
        const val DEVICE_ID = "deviceId"
        /**
         * DEVICE_ID is its own entry, apart from ANDROIDID, ADID, IDFA and IDFV.
         */
        const val DEVICE_BRAND = "deviceBrand"
        const val DEVICE_MODEL = "deviceModel"

        // Device state
        const val JAILBREAK = "jailBreak"
    }

    /**
     * Applovin (MAX) ad-related keys.
     * These keys are used to access Applovin-specific configuration.
     */
    object Applovin {
        // APP open ad unit IDs
        const val APP_OPEN_UNIT_ID = "maxAppOpenUnitIds"
        // Rewarded ad unit IDs.
        const val MAX_UNIT_ID = "maxRewardedUnitIds"
        // APP SDK key.
        const val MAX_SDK_KEY="maxSdkKey"
    }

    /**
     * Admob (Google Mobile Ads) ad-related keys.
     * These keys are used to access Admob-specific configuration.
     */
    object Admob {
        // APP ID
        const val APP_ID="admobAppId"
        // APP open ad unit IDs
        const val APP_OPEN_UNIT_ID = "admobAppOpenUnitIds"
        // Rewarded ad unit IDs
        const val UNIT_ID = "admobRewardedUnitIds"
    }

    /**
     * Adjust analytics keys.
     * These keys are used to configure Adjust tracking.
     */
    object Adjust {
        // App token
        const val APP_TOKEN = "adjustAppToken"
        // IDs
        const val ADID = "adjustAdid"
        /**
         * Every Adjust key carries the adjust prefix, so none collides with a Client key of the
         * same constant name.
         */
        const val GPS_ADID = "adjustGPSAdid"
        const val IDFA = "adjustIdfa"
        const val IDFV = "adjustIdfv"
        // Security
        const val SECRET_ID = "adjustSecretId"
        // Configuration (APP tracker ID)
        const val DEFAULT_TRACKER = "adjustDefaultTracker"
        // Additional information
        const val INFO1 = "adjustInfo1"
        /**
         * INFO1 to INFO4 are four independent entries, each read under its own key.
         */
        const val INFO2 = "adjustInfo2"
        const val INFO3 = "adjustInfo3"
        const val INFO4 = "adjustInfo4"
    }

    /**
     * Firebase specific keys.
     * These keys are used to configure Firebase features.
     */
    object Firebase {
        // APP Instance ID
        const val APP_INSTANCE_ID = "appInstanceId"
    }

    /**
     * Facebook SDK specific keys.
     * These keys are used to configure Facebook integration.
     */
    object Facebook {
        // APP ID
        const val APP_ID = "facebookAppId"
    }

    /**
     * ThinkingData analytics keys.
     * These keys are used to configure ThinkingData tracking.
     */
    object TD {
        // APP ID
        const val TD_APP_ID = "tdAppId"

        // Server URL
        const val TD_SERVER_URL = "tdServerUrl"

        // Distinct ID
        const val TD_DISTINCT_ID = "tdDistinctId"
    }

    /**
     * LINE platform specific keys.
     * These keys are used to configure LINE integration.
     */
    object Line {
        // Channel ID
        const val CHANNEL_ID = "lineChannelId"
    }

    /**
     * Kakao platform specific keys.
     * These keys are used to configure Kakao integration.
     */
    object Kakao {
        // APP Key
        const val APP_KEY = "kakaoAppKey"
    }

    /**
     * HH Game specific keys.
     * These keys are used to configure HH Game integration.
     */
    object HHGame {
        // Token
        const val TOKEN = "hhGameToken"
    }

    /**
     * SoBot/Sobot platform keys.
     * These keys are used to configure SoBot integration.
     */
    object SoBot {
        // APP Key
        const val APP_KEY = "sobotAppKey"

        // Host
        const val HOST = "sobotHost"
    }

    /**
     * DMA platform keys.
     * These keys are used to configure DMA integration.
     */
    object Dma {
        // APP ID
        const val DMA_APP_ID = "dmaAppId"

        // Domain
        const val DMA_DOMAIN = "dmaDomain"
    }

}
