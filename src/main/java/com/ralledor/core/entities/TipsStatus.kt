/*
 * Maps a tip's status string to one of three states.
 */
package com.ralledor.core.entities

enum class TipsStatus(val status:String) {
    // 正常
    NORMAL("normal"),
    // 警告
    WARNING("warning"),

    FROZEN("frozen");

    companion object {
        /**
         * Matching is exact and case-sensitive, so an empty or unknown string such as "Frozen"
         * yields NORMAL.
         */
        fun getEnumByValue(status: String): TipsStatus {
            return when (status) {
                "normal" -> NORMAL
                "warning" -> WARNING
                "frozen" -> FROZEN
                "" -> NORMAL
                else -> NORMAL
            }
        }
    }
}
