/*
 * Posted by BaseFlowScreen.finish, this event carries the finished screen and always reports
 * TEST_MODE_SCREEN_FINISHED, the one type ScreenFinishListener subscribes to; its payload is null.
 */
package com.solsalor.ddpx.flow.screen;

import android.os.Bundle;

import com.solsalor.ddpx.eventbus.event.Event;
import com.solsalor.ddpx.eventbus.event.EventType;

/**
 * Must be sent when screen ends.
 */
class ScreenFinishedEvent implements Event {

  final BaseFlowScreen screen;

  ScreenFinishedEvent(BaseFlowScreen screen) {
    this.screen = screen;
  }

  @Override
  public Bundle getPayload() {
    return null;
  }

  public EventType getType() {
    return EventType.TEST_MODE_SCREEN_FINISHED;
  }
}
