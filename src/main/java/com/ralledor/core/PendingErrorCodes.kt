package com.ralledor.core

/**
 * Server error codes that mean an order is still pending. The tree names none, so the list is
 * empty and such errors keep their NovaError.
 */
enum class PendingErrorCodes(val codes: Collection<Int>) {
    PENDING_CODE(emptyList())
}
