/*
 * Abstract base that gives subclasses one fixed event name.
 */
package com.ralledor.core

abstract class ReasonEvent2 {
    val eventName = "reason-event"
}
