/*
 * An INIT_STARTED event with no data: getPayload returns null, so listeners must not read from it.
 */
package com.solsalor.ddpx.eventbus.event;

import android.os.Bundle;

public class InitStartedEvent implements Event {

    @Override
    public EventType getType() {
        return EventType.INIT_STARTED;
    }

    @Override
    public Bundle getPayload() {
        return null;
    }
}
