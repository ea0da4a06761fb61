package com.ralledor.core

/**
 * Only the fixed name "token-refresh" reaches Event2. The token argument is not kept as a
 * property.
 */
class TokenRefreshRequest(token: String) : Event2("token-refresh")
