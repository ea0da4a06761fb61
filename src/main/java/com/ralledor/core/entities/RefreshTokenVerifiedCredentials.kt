/*
 * Serializable credentials variant under the serial name RefreshTokenVerifiedCredentials, carrying
 * a token and the preserved login platform for polymorphic PlatformCredentials encoding.
 */
package com.ralledor.core.entities

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RefreshTokenVerifiedCredentials")
@Polymorphic
class RefreshTokenVerifiedCredentials(
    override var token: String,
    override var preservedLoginPlatform: String,
): PlatformCredentials(){

}
