// Stand-in for the Kakao SDK's OAuth token.
package com.kakao.sdk.auth.model

data class OAuthToken(
    val accessToken: String,
    val idToken: String? = null,
    val scopes: List<String>? = null
)
