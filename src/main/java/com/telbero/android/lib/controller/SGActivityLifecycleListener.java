/*
 * Registered as application-wide activity callbacks, this listener ignores every event except
 * destruction. It removes itself from the application once the exact activity it was built with is
 * destroyed.
 */
package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The Class SGActivityLifecycleListener.
 * <p>
 * SGActivityLifecycleListener follows the lifecycle of the main activity and unregisters itself
 * when that activity is destroyed, so a re-created activity does not pile them up.
 */
public class SGActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

  /**
   * Held until that activity is destroyed, so the listener keeps the activity reachable while it
   * is registered.
   */
  private final Activity mainActivity;

  public SGActivityLifecycleListener(Activity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Reference equality, so a new instance of the same activity class after recreation does not
    // match, and every other activity's destruction is ignored.
    if (activity == mainActivity) {
      activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }
  }
}
