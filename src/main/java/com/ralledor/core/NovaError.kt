/*
 * An Error that also carries an integer code and a token string.
 */
package com.ralledor.core

class NovaError(
    override val message: String,
    val code: Int,
    val token: String,
) : Error(message)
