/*
 * Posted by finish right after ScreenFinishedEvent, this event pairs the finished screen with the
 * next one. It carries no payload, and its type is read from the next screen's getEventType each
 * time getType is called.
 */
package com.solsalor.ddpx.flow.screen;

import android.os.Bundle;

import com.solsalor.ddpx.eventbus.event.Event;
import com.solsalor.ddpx.eventbus.event.EventType;

class ScreenStateEvent implements Event {

  final BaseFlowScreen screen;

  final Screen listener;

  ScreenStateEvent(BaseFlowScreen screen, Screen screenListener) {
    this.screen = screen;
    listener = screenListener;
  }

  @Override
  public Bundle getPayload() {
    return null;
  }

  public EventType getType() {
    return listener.getEventType();
  }
}
