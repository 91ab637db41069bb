/*
 * Serves as the Android Application. onCreate keeps the running instance in a static field. The
 * static getters return a new push, deep-link or startup controller on each call, and getSettings
 * reads the default shared preferences through the stored instance.
 */
package com.telbero.android.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telbero.android.lib.controller.deeplink.SGDeepLinkHandler;
import com.telbero.android.lib.controller.push.SGPushController;
import com.telbero.android.lib.controller.startup.SGStartupController;

/**
 * The Class SGControllerFactory.
 * <p>
 * SGControllerFactory is the application; it creates the controllers and gives the settings.
 */
public class SGControllerFactory extends Application {

  private static Application application;

  @Override
  public void onCreate() {
    super.onCreate();
    // getSettings reads this field, so it works only after the platform has called onCreate.
    application = this;
  }

  public static SGPushController getPushController() {
    return new SGPushController();
  }

  public static SGDeepLinkHandler getDeepLinkHandler() {
    return new SGDeepLinkHandler();
  }

  public static SGStartupController getStartupController() {
    return new SGStartupController();
  }

  /**
   * @return the app's default settings.
   */
  public static SharedPreferences getSettings() {
    return PreferenceManager.getDefaultSharedPreferences(application);
  }
}
