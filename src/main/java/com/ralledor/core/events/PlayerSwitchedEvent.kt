/*
 * Event named "player-switched" carrying the player before and after the switch.
 */
package com.ralledor.core.events

import com.ralledor.core.Event
import com.ralledor.core.entities.GamePlayer

class PlayerSwitchedEvent(val oldPlayer: GamePlayer, val newPlayer: GamePlayer) :
    Event("player-switched")
