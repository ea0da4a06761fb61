/*
 * Event named "share-finished" giving the target platform and whether sharing succeeded.
 */
package com.ralledor.core.events

import com.ralledor.core.Event
import com.ralledor.core.entities.SocialPlatform

class ShareFinishedEvent(val platform: SocialPlatform, val isSuccess: Boolean) :
    Event("share-finished")
