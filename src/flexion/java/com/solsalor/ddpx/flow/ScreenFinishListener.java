/*
 * Advances the flow after a screen ends: on each TEST_MODE_SCREEN_FINISHED event it removes the
 * head of the service's queue, which is the screen just shown, and calls start again so the next
 * queued screen appears or the completion callback runs.
 */
package com.solsalor.ddpx.flow;

import android.app.Activity;
import android.util.Log;

import com.solsalor.ddpx.eventbus.event.Event;
import com.solsalor.ddpx.eventbus.event.EventListener;
import com.solsalor.ddpx.eventbus.event.EventType;

import java.util.Collections;
import java.util.Set;

/**
 * Listens for screen finish event, and starts the next screen.
 */
class ScreenFinishListener implements EventListener {

  final ScreenFlowService service;

  final Activity activity;

  ScreenFinishListener(ScreenFlowService service, Activity activity) {
    this.service = service;
    this.activity = activity;
  }

  public Set<EventType> getTypes() {
    return Collections.singleton(EventType.TEST_MODE_SCREEN_FINISHED);
  }

  public void onReceive(Event event) {
    // The poll must come before start, because start only peeks the head and would otherwise
    // rebuild the same screen; the log shows the removed id, or null if the queue was already
    // empty.
    Log.d("DefaultFlowService", "ClientModule finished: " + service.screenQueue.poll());
    service.start(activity);
  }
}
