package com.ralledor.core

/**
 * Carries the new player token under the fixed name "token-refresh".
 */
class TokenRefreshRequest(val token: String) : Event("token-refresh")
