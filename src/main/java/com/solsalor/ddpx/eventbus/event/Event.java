/*
 * An event has a type that EventBus routes on, plus an optional Bundle payload.
 */
package com.solsalor.ddpx.eventbus.event;

import android.os.Bundle;

public interface Event {
    EventType getType();

    Bundle getPayload();
}
