/*
 * Supplies the shared plumbing of flow screens: it stores the expand listener and the collapse and
 * expand callbacks injected by the host, tracks the expanded flag, and posts finish events to the
 * EventBus. The lifecycle hooks are empty, so subclasses override only what they need. Views and
 * getEventType are still left to each subclass.
 */
package com.solsalor.ddpx.flow.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsalor.ddpx.eventbus.EventBus;

/**
 * Implements common functionality of screens.
 */
public abstract class BaseFlowScreen implements Screen {

  private ScreenExpandListener expandedListener;

  private Runnable collapseCallback;

  private Runnable expandCallback;

  protected boolean expanded;

  @Override
  public final void setListener(ScreenExpandListener listener) {
    expandedListener = listener;
  }

  @Override
  public void finish(Screen nextScreen) {
    // ScreenFinishedEvent, which ScreenFinishListener answers by advancing the queue, is posted
    // before ScreenStateEvent. The second event takes its type from nextScreen.getEventType, so
    // nextScreen must not be null by the time the bus reads the type.
    EventBus.getInstance().post(new ScreenFinishedEvent(this));
    EventBus.getInstance().post(new ScreenStateEvent(this, nextScreen));
  }

  @Override
  public final void setCollapseCallback(Runnable runnable) {
    collapseCallback = runnable;
  }

  @Override
  public void setExpanded(boolean expanded) {
    // The listener fires only on a real change: false to true notifies it, but true to true does
    // not.
    boolean changed = this.expanded != expanded;
    this.expanded = expanded;
    if (changed && expandedListener != null) {
      expandedListener.onExpandedChanged(expanded);
    }
  }

  @Override
  public final void setExpandCallback(Runnable runnable) {
    expandCallback = runnable;
  }

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * Does nothing until the host sets a callback; under ScreenHost it collapses the screen's panel.
   */
  protected void runCollapse() {
    if (collapseCallback != null) {
      collapseCallback.run();
    }
  }

  /**
   * Does nothing until the host sets a callback; under ScreenHost it expands the screen's panel.
   */
  protected void runExpand() {
    if (expandCallback != null) {
      expandCallback.run();
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void onBackPressed() {

  }

  @Override
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {

  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onDestroy(Activity activity) {

  }

  @Override
  public void onPause(Activity activity) {

  }

  @Override
  public void onRestart(Activity activity) {

  }

  @Override
  public void onResume(Activity activity) {

  }

  @Override
  public void onStart(Activity activity) {

  }

  @Override
  public void onStop(Activity activity) {

  }
}
