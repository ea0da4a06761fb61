package com.ralledor.core

/**
 * An event that an EventHub hands to its handlers; name identifies the kind.
 */
open class Event(val name: String)

/** The base of the events the Java side defines (FetchConfigFinishedEvent). */
open class SdkEvent(name: String) : Event(name)
