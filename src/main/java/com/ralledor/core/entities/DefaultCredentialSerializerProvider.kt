/*
 * Builds a kotlinx.serialization module that lets PlatformCredentials values be encoded and
 * decoded polymorphically as one of five registered credential subclasses.
 */
package com.ralledor.core.entities

import kotlin.reflect.KClass
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

class DefaultCredentialSerializerProvider : CredentialSerializerProvider {
    /**
     * credentialsClass is not read, so each call returns an equivalent module; decoding a subtype
     * not registered below throws a SerializationException.
     */
    override fun provideSerializerFor(credentialsClass: KClass<out PlatformCredentials>): SerializersModule {
        return SerializersModule {
            polymorphic(PlatformCredentials::class) {
                subclass(DeviceVerifiedCredentials::class, DeviceVerifiedCredentials.serializer())
                subclass(AccessTokenVerifiedCredentials::class, AccessTokenVerifiedCredentials.serializer())
                subclass(AppleVerifiedCredentials::class, AppleVerifiedCredentials.serializer())
                subclass(RefreshTokenVerifiedCredentials::class, RefreshTokenVerifiedCredentials.serializer())
                subclass(EmailCodeCredentials::class, EmailCodeCredentials.serializer())
            }
        }
    }
}
