package com.ralledor.core.events

import com.ralledor.core.Event
import com.ralledor.core.entities.GamePlayer

/**
 * Passes "connected" to the Event constructor for this event type.
 */
class PlayerConnectedEvent(val player: GamePlayer) : Event("connected")
