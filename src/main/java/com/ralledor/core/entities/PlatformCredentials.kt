/*
 * Sealed base for credential payloads, whose shared fields are all @Transient and so are skipped
 * when kotlinx encodes them; subclasses may override them. The companion builds a
 * SerializersModule lazily from DefaultCredentialSerializerProvider, and translateJson renames
 * three camelCase keys to snake_case in already-encoded text.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/**
 * 需要传递的数据类
 * */
@Polymorphic
@Serializable
sealed class PlatformCredentials {
    /**
     * Transient with a default value, so encoding omits it and decoding keeps the default unless a
     * subclass redeclares it.
     */
    @Transient
    open var token: String = ""
    @Transient
    open var idToken: String = ""
    @Transient
    open var platformNickname: String = ""
    @Transient
    open var preservedLoginPlatform: String = ""
    @Transient
    open var email: String = ""
    @Transient
    open var verificationCode: String = ""
    @Transient
    open var userId: String = ""
    @Transient
    open var targetUuid: String = ""
    @Transient
    open var isLimit: Boolean = false

    companion object {
        /**
         * Built once, on first access.
         */
        val serialModule: SerializersModule by lazy {
            DefaultCredentialSerializerProvider().provideSerializerFor(
                PlatformCredentials::class
            )
        }

        /**
         * Plain substring replacement over the whole text, so {"idToken":"x"} becomes
         * {"id_token":"x"}, and matching words inside values change too.
         */
        fun translateJson(originString: String): String {
            return originString
                .replace("idToken", "id_token")
                .replace("platformNickname", "platform_nickname")
                .replace("preservedLoginPlatform", "preserved_login_platform")
        }

    }

    /**
     * Uses the default Json instance rather than serialModule, and the output is not passed
     * through translateJson.
     */
    fun serializer(): String {
        return Json.encodeToString(this)
    }
}
