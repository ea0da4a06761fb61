/*
 * The two possible outcomes of a share, as used by ShareResult.
 */
package com.ralledor.core.entities

enum class ShareStatus{
    SUCCESS,
    FAILURE
}
