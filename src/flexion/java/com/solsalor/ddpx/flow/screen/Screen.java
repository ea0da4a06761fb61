/*
 * Defines what the flow host needs from a screen: views for the panel's collapsed and expanded
 * states, setters through which the host injects panel actions and expansion state, the event type
 * announced for the following screen, and finish to end the screen.
 */
package com.solsalor.ddpx.flow.screen;

import android.app.Activity;
import android.view.View;

import com.solsalor.ddpx.activity.ActivityLifecycleDelegator;
import com.solsalor.ddpx.eventbus.event.EventType;

/**
 * Creates UI for a screen shown in the flow.
 */
public interface Screen extends ActivityLifecycleDelegator {

  View createCollapsedView(Activity activity);

  View createExpandedView(Activity activity);

  void setCollapseCallback(Runnable runnable);

  void setExpandCallback(Runnable runnable);

  void setListener(ScreenExpandListener listener);

  void setExpanded(boolean expanded);

  EventType getEventType();

  void finish(Screen nextScreen);
}
