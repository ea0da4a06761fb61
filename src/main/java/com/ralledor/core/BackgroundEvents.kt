package com.ralledor.core

import com.ralledor.core.events.EventHub
import com.ralledor.core.events.PlayerConnectedEvent
import com.ralledor.core.events.PlayerSwitchedEvent
import com.ralledor.core.events.ShareFinishedEvent

/**
 * One hub per background event kind; configured takes any Event, so its listeners get no typed
 * payload.
 */
class BackgroundEvents {
    val playerSwitched: EventHub<PlayerSwitchedEvent> = EventHub()
    val playerConnected: EventHub<PlayerConnectedEvent> = EventHub()
    val tokenRefresh: EventHub<TokenRefreshRequest> = EventHub()
    val shareFinished: EventHub<ShareFinishedEvent> = EventHub()
    val configured: EventHub<Event> = EventHub()
    val fetchConfigFinished: EventHub<FetchConfigFinishedEvent> = EventHub()
}
