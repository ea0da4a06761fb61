/*
 * Lists the platforms an order can belong to, each keyed by a lowercase name that getEnumByValue
 * matches without regard to case.
 */
package com.ralledor.core.payment.entities

/**
 * 訂單歸屬類型
 */
enum class OwnerType(val typeName: String) {

    /** Apple 平台購買 */
    IOS("ios"),

    /** Google 平台購買 */
    GOOGLE("google"),

    /** Flexion 平台 */
    FLEXION("flexion"),

    /** 未知 */
    UNKNOWN("unknown");

    companion object {
        fun getEnumByValue(needle: String): OwnerType {
            return entries.find {
                // For example, "Google" lowercases to "google" and returns GOOGLE, while any
                // unmatched text returns UNKNOWN.
                it.typeName == needle.lowercase()
            } ?: UNKNOWN
        }
    }
}
