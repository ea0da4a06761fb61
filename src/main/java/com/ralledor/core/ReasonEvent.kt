/*
 * Carries a Throwable reason to the listeners on ReasonEventBus.
 */
package com.ralledor.core

class ReasonEvent(val reason: Throwable) : ReasonEvent2()
