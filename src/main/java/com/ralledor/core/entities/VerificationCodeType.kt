/*
 * Pairs each verification code kind with its string type name.
 */
package com.ralledor.core.entities

enum class VerificationCodeType(val typeName: String) {
    EMAIL_CONNECT("vcode:email-connect"),
    EMAIL_LOGIN("vcode:email-login"),
}
