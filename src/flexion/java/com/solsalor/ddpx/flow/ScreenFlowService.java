/*
 * Builds a queue of screen ids from a configuration bundle and shows them one at a time through an
 * ActivityFlowDelegator. The first start call registers one finish listener; every start call then
 * peeks the queue head, creates the matching Screen and hands it to the delegator. After each
 * finish event, ScreenFinishListener polls the head and calls start again, so the queue drains in
 * order. Once the queue is empty, start runs onComplete instead of showing a screen.
 */
package com.solsalor.ddpx.flow;

import android.app.Activity;
import android.os.Bundle;

import com.solsalor.skin.Skin;
import com.solsalor.ddpx.eventbus.EventBus;
import com.solsalor.ddpx.flow.screen.Screen;
import com.solsalor.ddpx.contextual.ContextualScreen;
import com.solsalor.ddpx.loading.LoadingScreen;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Manages the order and lifecycle of showing the screens.
 */
public class ScreenFlowService implements FlowStarter {

  private static final String TAG = "DefaultFlowService";

  /**
   * Package-private so ScreenFinishListener can poll it; the head is the screen currently on
   * display.
   */
  Queue<String> screenQueue = new ArrayDeque<>();

  private Map<String, Bundle> screenConfigs = new HashMap<>();

  /**
   * Guards registration so repeated start calls do not add a second finish listener.
   */
  boolean started = false;

  private final ActivityFlowDelegator delegator;

  private final Skin context;

  private final Runnable onComplete;

  public ScreenFlowService(
      ActivityFlowDelegator delegator,
      Skin context,
      Bundle config,
      Runnable onComplete) {
    this.delegator = delegator;
    this.context = context;
    this.onComplete = onComplete;

    // Bundle.getBundle returns null for a missing key, so config must hold "mockScreenConfig" or
    // this line throws. For example, contextualScreenRequired true gives the queue
    // [loading-screen, contextual-screen], and false gives only [loading-screen].
    boolean steps = config.getBundle("mockScreenConfig").getBoolean("contextualScreenRequired");
    screenQueue.add("loading-screen");
    screenConfigs.put("loading-screen", config.getBundle("mockScreenConfig"));
    // The contextual config is stored even when that screen is not queued.
    screenConfigs.put("contextual-screen", config.getBundle("contextualScreenConfig"));

    if (steps) {
      screenQueue.add("contextual-screen");
    }
  }

  /**
   * Creates a new Screen instance on every call, using the config stored under the same id; any id
   * other than the two known ones throws.
   */
  private Screen createScreen(String moduleId) {
    switch (moduleId) {
      case "loading-screen":
        return new LoadingScreen(context, screenConfigs.get(moduleId));
      case "contextual-screen":
        return new ContextualScreen(context, screenConfigs.get(moduleId));
    }
    throw new IllegalArgumentException("Invalid moduleId " + moduleId);
  }

  @Override
  public void start(Activity activity) {
    if (!started) {
      EventBus.getInstance().register(new ScreenFinishListener(this, activity));
      started = true;
    }
    // Peek rather than poll, so the id stays at the head until the finish event removes it.
    String nextModuleId = screenQueue.peek();
    if (nextModuleId != null) {
      Screen screen = createScreen(nextModuleId);
      delegator.showScreen(activity, screen);
    } else {
      onComplete.run();
    }
  }
}
