/*
 * Hosts each flow screen in a SlidingPanel over the activity's content view and forwards activity
 * lifecycle calls to the most recently shown screen. showScreen first clears content children that
 * are neither panels nor tagged overlays. It then builds both views, wires the screen's collapse
 * and expand callbacks to the panel and the panel's state changes back to Screen.setExpanded, and
 * shows the panel at fixed size ratios. Lifecycle calls do nothing until the first screen is
 * shown.
 */
package com.solsalor.ddpx.flow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solsalor.skin.Skin;
import com.solsalor.ddpx.flow.screen.Screen;
import com.solsalor.a.c.layout.panel.OverlayManager;
import com.solsalor.a.c.layout.panel.PanelState;
import com.solsalor.a.c.layout.panel.SlidingPanel;

import java.util.ArrayList;
import java.util.List;

public class ScreenHost implements ActivityFlowDelegator {

  private final Skin context;

  /**
   * Replaced on every showScreen without notifying the previous screen; null until the first call.
   */
  private Screen currentScreen = null;

  public ScreenHost(Skin context) {
    this.context = context;
  }

  @Override
  public void showScreen(Activity activity, Screen screen) {
    currentScreen = screen;
    // Runs before the new panel is built, so only SlidingPanels and tagged overlay views survive
    // from earlier screens.
    removeNonOverlayViews(activity);
    SlidingPanel slidingPanel = new SlidingPanel(activity, context);
    View collapsedView = screen.createCollapsedView(activity);
    View expandedView = screen.createExpandedView(activity);
    // These method references bind to this panel, so the screen's runCollapse and runExpand drive
    // the panel created here and no older one.
    screen.setCollapseCallback(slidingPanel::collapse);
    screen.setExpandCallback(slidingPanel::expand);
    // Keeps the screen's expanded flag in step with the panel; only the EXPANDED and COLLAPSED
    // states reach the screen.
    slidingPanel.addStateChangeListener(state -> applyExpandState(screen, state));
    OverlayManager.showOverlay(activity);
    // Closes each SlidingPanel child currently under the content view, such as panels kept from
    // earlier screens.
    closeOverlays(activity);
    float widthRatio = getWidthRatio();
    float heightRatio = getHeightRatio();
    // The panel gets 0.75 of the width and 0.9 of the height.
    slidingPanel.show(collapsedView, expandedView, widthRatio, heightRatio);
  }

  private float getWidthRatio() {
    return 0.75f;
  }

  private float getHeightRatio() {
    return 0.9f;
  }

  private static void removeNonOverlayViews(Activity activity) {
    ViewGroup sceneContainer = activity.findViewById(android.R.id.content);
    // Children are collected first and removed afterwards, because removing inside the index loop
    // shifts indices. With children A and B, removing A at i=0 moves B to index 0, and the loop
    // then moves on to i=1 and skips B.
    List<View> toRemove = new ArrayList<>();
    for (int i = 0; i < sceneContainer.getChildCount(); i++) {
      View child = sceneContainer.getChildAt(i);
      Object tag = child.getTag();
      // A child is kept if it is a SlidingPanel or is tagged exactly "OverlayManager.overlay".
      if (!(child instanceof SlidingPanel) && !"OverlayManager.overlay".equals(tag)) {
        toRemove.add(child);
      }
    }
    for (View view : toRemove) {
      sceneContainer.removeView(view);
    }
  }

  private static void applyExpandState(Screen screen, PanelState state) {
    boolean expanded;
    if (state == PanelState.EXPANDED) {
      expanded = true;
    } else {
      // Any other panel state returns early and leaves the screen's flag unchanged.
      if (state != PanelState.COLLAPSED) {
        return;
      }
      expanded = false;
    }
    screen.setExpanded(expanded);
  }

  private void closeOverlays(Activity activity) {
    ViewGroup sceneContainer = activity.findViewById(android.R.id.content);
    for (int i = 0; i < sceneContainer.getChildCount(); i++) {
      View child = sceneContainer.getChildAt(i);
      if (child instanceof SlidingPanel) {
        ((SlidingPanel) child).close();
      }
    }
  }

  /*
   * Lifecycle delegation to the current screen.
   */

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onBackPressed() {
    // Each lifecycle method reads currentScreen once into a local and forwards the call only when
    // a screen has been shown.
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onConfigurationChanged(activity, newConfig);
    }
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onCreate(activity, savedInstanceState);
    }
  }

  @Override
  public void onDestroy(Activity activity) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onDestroy(activity);
    }
  }

  @Override
  public void onPause(Activity activity) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onPause(activity);
    }
  }

  @Override
  public void onRestart(Activity activity) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onRestart(activity);
    }
  }

  @Override
  public void onResume(Activity activity) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onResume(activity);
    }
  }

  @Override
  public void onStart(Activity activity) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onStart(activity);
    }
  }

  @Override
  public void onStop(Activity activity) {
    Screen screen = currentScreen;
    if (screen != null) {
      screen.onStop(activity);
    }
  }
}
