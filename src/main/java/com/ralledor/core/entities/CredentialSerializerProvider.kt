/*
 * Contract for supplying a SerializersModule that handles a given PlatformCredentials subtype.
 */
package com.ralledor.core.entities

import kotlin.reflect.KClass
import kotlinx.serialization.modules.SerializersModule

interface CredentialSerializerProvider {
    fun provideSerializerFor(credentialsClass: KClass<out PlatformCredentials>): SerializersModule
}
