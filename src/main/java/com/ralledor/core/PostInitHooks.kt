package com.ralledor.core

/**
 * The last post-init step, after the common configs are requested. Nothing in the tree names an
 * action for it, so both calls do nothing.
 */
internal object PostInitHooks {
    fun prepare() {}

    fun execute() {}
}
