package com.ralledor.core.utils

/**
 * Something the caller can block on until it is done. The base waits for nothing.
 */
open class Waitable {
    open fun await() {}
}
