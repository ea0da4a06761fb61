package com.ralledor.core.entities

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Credentials for authentication via a code sent by email.
 *
 * @property email The email address of the account.
 * @property verificationCode The code received via email.
 * @property targetUuid The UUID of the target; empty by default.
 */
@Polymorphic
@Serializable
@SerialName("EmailCodeCredentials")
class EmailCodeCredentials(
    override var email: String,
    override var verificationCode: String,
    override var targetUuid: String = ""
) : PlatformCredentials()
