/*
 * A promise starts PENDING and settles once into one of the other two states.
 */
package com.ralledor.core.utils

enum class PromiseState {
    PENDING, FULFILLED, REJECTED
}
