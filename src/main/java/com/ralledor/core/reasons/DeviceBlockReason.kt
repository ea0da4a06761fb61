package com.ralledor.core.reasons

/**
 * Token is required and follows the defaulted message, so omitting the message needs a named token
 * argument.
 */
class DeviceBlockReason(message: String = "", val token: String) : Throwable(message)
