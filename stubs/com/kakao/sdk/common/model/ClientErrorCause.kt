// Stand-in for the Kakao SDK's client error causes.
package com.kakao.sdk.common.model

enum class ClientErrorCause {
    Cancelled,
    TokenNotFound
}
