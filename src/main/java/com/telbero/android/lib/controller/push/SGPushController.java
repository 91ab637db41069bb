/*
 * Turns a notification id into the path /push/<id> and loads it into the activity's push overlay,
 * replacing its content. setActivity must come first.
 */
package com.telbero.android.lib.controller.push;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The Class SGPushController.
 * <p>
 * SGPushController loads a push notification into the push overlay and shows it.
 */
public class SGPushController {

  private SGActivityAbstract activity;

  public void setActivity(SGActivityAbstract activity) {
    this.activity = activity;
  }

  public void openNotification(String notificationId) {
    activity.load("/push/" + notificationId, true, true);
  }
}
