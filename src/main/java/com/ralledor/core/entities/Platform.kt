/*
 * Lists platforms, each tagged with a string name, and resolves incoming strings to entries.
 * Lookups never throw and fall back to DEVICE when nothing matches, including empty input.
 */
package com.ralledor.core.entities

/**
 * 平台
 * @property platform 平台名称
 */
enum class Platform(val platform: String) {
    /**
     * 设备
     */
    DEVICE("device"),

    /**
     * 邮箱
     */
    EMAIL("email"),

    /**
     * 手机
     */
    PHONE("phone"),

    /**
     * FB
     */
    FACEBOOK("facebook"),

    /**
     * 苹果
     */
    APPLE("apple"),

    /**
     * 谷歌
     */
    GOOGLE("google"),

    /**
     * LINE
     */
    LINE("line"),

    /**
     * 游戏中心
     */
    GAME_CENTER("gamecenter"),

    /**
     * VK
     */
    VK("vk"),

    /**
     * KAKAO
     */
    KAKAO("kakao"),

    /**
     * WHATSAPP
     */
    WHATSAPP("whatsApp"),

    /**
     * TWITTER
     */
    TWITTER("twitter"),

    /**
     * ACCESS_TOKEN
     */
    TOKEN("token"),

    /**
     * REFRESH_TOKEN
     */
    REFRESH_TOKEN("refresh-token"),

    /**
     * 注册
     **/
    REGISTRATION("registration"),

    /**
     * 验证码
     **/
    VERIFICATION_CODE("verification-code"),

    //占位
    UNKNOWN("unknown"),
    ;

    companion object {
        fun getEnumByValue(platform: String): Platform {
            if (platform.isEmpty())
                return DEVICE

            // Accepts both the underscore spelling and the stored name for GAME_CENTER in any
            // case, e.g. "Game_Center" gives GAME_CENTER.
            return if (platform.lowercase() == "game_center" || platform.lowercase() == "gamecenter") {
                GAME_CENTER
            } else {
                // Only the input is lowercased, e.g. "EMAIL" gives EMAIL; no match returns DEVICE
                // rather than UNKNOWN.
                entries.find { it.platform == platform.lowercase() } ?: DEVICE
            }
        }

        /**
         * Resolves a RevealedPlatform by its platform string, with the same fallbacks.
         */
        fun getEnumFromRevealedPlatform(item: RevealedPlatform): Platform = getEnumByValue(item.platform)
    }
}
