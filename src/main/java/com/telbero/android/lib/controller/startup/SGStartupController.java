/*
 * Loads /start/<version> into the main content without replace, so it fills the screen only if
 * nothing is shown there yet. setActivity must come first.
 */
package com.telbero.android.lib.controller.startup;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The Class SGStartupController.
 * <p>
 * SGStartupController loads the start page of the app version into the main content.
 */
public class SGStartupController {

  private SGActivityAbstract activity;

  public void setActivity(SGActivityAbstract activity) {
    this.activity = activity;
  }

  public void start(String appVersion) {
    activity.load("/start/" + appVersion, false, false);
  }
}
