package com.ralledor.core

import com.ralledor.core.events.EventHub
import com.ralledor.core.events.PlayerConnectedEvent
import com.ralledor.core.events.PlayerSwitchedEvent
import com.ralledor.core.events.ShareFinishedEvent

/**
 * One hub per background event kind; configured is typed Any, so its listeners get no typed
 * payload.
 */
class BackgroundEvents {
    val playerSwitched: EventHub<PlayerSwitchedEvent> = EventHub()
    val playerConnected: EventHub<PlayerConnectedEvent> = EventHub()
    val tokenRefresh: EventHub<TokenRefreshEvent> = EventHub()
    val shareFinished: EventHub<ShareFinishedEvent> = EventHub()
    val configured: EventHub<Any> = EventHub()
    val fetchConfigFinished: EventHub<FetchConfigFinishedEvent> = EventHub()
}
