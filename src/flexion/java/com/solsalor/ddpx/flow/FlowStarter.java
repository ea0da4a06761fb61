package com.solsalor.ddpx.flow;

import android.app.Activity;

/**
 * Starts a screen sequence.
 */
public interface FlowStarter {
  /**
   * Called again after each screen finishes; runs completion once nothing is left.
   */
  void start(Activity activity);
}
