package com.ralledor.core.events

import com.ralledor.core.Event2
import com.ralledor.core.entities.GamePlayer

/**
 * Passes "connected" to the Event2 constructor for this event type.
 */
class PlayerConnectedEvent(val player: GamePlayer) : Event2("connected")
