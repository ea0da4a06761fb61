package com.solsalor.ddpx.flow.screen;

/**
 * Callback for screen expansion.
 */
public interface ScreenExpandListener {
  /**
   * Called only when the expanded value actually changes.
   */
  void onExpandedChanged(boolean expanded);
}
