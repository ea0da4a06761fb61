// Stand-in for the Kakao SDK's client error.
package com.kakao.sdk.common.model

class ClientError(val reason: ClientErrorCause, message: String? = null) : Exception(message)
