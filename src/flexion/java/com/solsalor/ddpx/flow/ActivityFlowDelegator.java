package com.solsalor.ddpx.flow;

import android.app.Activity;

import com.solsalor.ddpx.activity.ActivityLifecycleDelegator;
import com.solsalor.ddpx.flow.screen.Screen;

/**
 * Presents a {@link Screen} in an Activity.
 */
public interface ActivityFlowDelegator extends ActivityLifecycleDelegator {
  /**
   * Makes the given screen the current one, which then gets the lifecycle calls.
   */
  void showScreen(Activity activity, Screen screen);
}
