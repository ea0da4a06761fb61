package com.ralledor.core.globals

/**
 * The game's language; lang is the code sent to the server and used for locales.
 */
enum class Language(val lang: String) {
    ENGLISH("en"),
    CHINESE_SIMPLIFIED("zh-CN"),
    CHINESE_TRADITIONAL("zh-TW"),
    JAPANESE("ja"),
    KOREAN("ko"),
    FRENCH("fr"),
    GERMAN("de"),
    ITALIAN("it"),
    SPANISH("es"),
    PORTUGUESE("pt"),
    RUSSIAN("ru"),
    VIETNAMESE("vi"),
    THAI("th"),
    INDONESIAN("id"),
}
