package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app.SGControllerFactory;
import com.telbero.android.app20121.R;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.SGErrorReporter;
import com.telbero.android.lib.controller.SGExceptionHandler;
import com.telbero.android.lib.controller.deeplink.SGDeepLinkHandler;
import com.telbero.android.lib.controller.push.SGPushController;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.SGServerConfigDialog;
import com.telbero.android.lib.view.custom.dialog.SGServerConfigDialogListener;

/**
 * The Class SGActivityMain.
 * <p>
 * SGActivityMain is the base activity of the smartphone and tablet activities.
 */
public class SGActivityMain extends SGActivityAbstract implements SGServerConfigDialogListener {

  /**
   * The last opened notification id
   */
  private static String lastOpenedNotificationId;

  /**
   * Methode setup Error Reporting.
   */
  private void setupErrorReporting() {
    errorReporter = SGErrorReporter.getInstance(this);
    errorReporter.setReportUrl("https://api.company.example/applog/error");
    errorReporter.setLogLevel(Log.ERROR);
  }

  /**
   * Setup sg exception handler.
   */
  private void setupCrashHandler() {
    // do not use crash handler in debug mode
    if (!isDebugMode()) {
      // SGException Handler
      exceptionHandler = SGExceptionHandler.getInstance(this);
      ((SGExceptionHandler) exceptionHandler).setReportUrl("https://api.company.example/applog/crash");
      // This replaces the uncaught exception handler for every thread in the process, not just
      // this activity. In debug mode the default handler stays.
      Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

  }

  /**
   * Configure Telbero application with the settings from the Android configuration file.
   */
  private void loadConfiguration() {
    // This is the same tablet test as in SGStartupPage and GcmIntentService. Keep them in step so
    // the configuration matches the activity that was actually launched.
    final boolean isTabletConfiguration =
        hasLargeScreen() && isTabletSdk() && getResources().getBoolean(R.bool.isTabletApp);
    final boolean isDebugConfiguration = getResources().getBoolean(R.bool.debug);
    final String codeBase = getResources().getString(R.string.codeBase);
    final String serverApiKey = getResources().getString(R.string.serverApiKey);
    final String appIdentifier = getResources().getString(R.string.appIdentifier);
    final String apiURL = getResources().getString(R.string.apiUrl);

    setConfiguration(serverApiKey, SGClientContentProvider.getContentAuthority(), codeBase, isDebugConfiguration, isTabletConfiguration, appIdentifier, apiURL);
  }

  /**
   * Method is used to start activity from a push message notification.
   *
   * @param notificationId The push notification Id.
   */
  public void openPushNotification(String notificationId) {
    SGPushController pc = SGControllerFactory.getPushController();
    pc.setActivity(this);
    pc.openNotification(notificationId);
  }

  /**
   * This method is used to check if intent has extras and contains telbero id. If yes, the method
   * will call the open push notification view action.
   *
   * @return true if a push notification was opened, false if not.
   */
  protected boolean checkPushMessage() {
    // The last opened id is static, so it survives activity recreation in the same process.
    // Re-reading the same launch intent in onCreate, e.g. after rotation, does not open the
    // notification twice.
    boolean pushOpened = false;
    Bundle extras = getIntent().getExtras();
    // check if this activity was launched by a notification
    if (extras != null) {
      String notificationId = extras.getString("telbero");
      if (notificationId != null) {

        // check if the last opened push notification is the same as the currently opened
        if (lastOpenedNotificationId != null && notificationId.equals(lastOpenedNotificationId)) {
          Log.i(logTag, "checkPushMessage => notification with id: " + notificationId + " was already opened.");
        } else {

          // show toast only in debug mode
          if (isDebugMode()) {
            Toast.makeText(this, "checkPushMessage => open push notification with notificationId: " + notificationId, Toast.LENGTH_LONG).show();
          }
          Log.d(logTag, "checkPushMessage => open push notification with notificationId: " + notificationId);

          // Only one id is remembered. Opening A, then B, then A again opens A a second time.
          lastOpenedNotificationId = notificationId;
          openPushNotification(notificationId);
          pushOpened = true;
        }
      } else {
        Log.w(logTag, "checkPushMessage => no notification found with id: " + notificationId);
      }
    } else {
      Log.i(logTag, "checkPushMessage => no notification found.");
    }

    return pushOpened;
  }

  /**
   * The function to handle opening a deep link and processing
   * the incomming intent data using {@link android.net.Uri} object.
   */
  protected void handleDeepLink() {
    Intent intent = getIntent();
    if (intent != null) {
      Uri data = intent.getData();
      if (data != null) {
        SGDeepLinkHandler handler = SGControllerFactory.getDeepLinkHandler();
        handler.setActivity(this);
        handler.handleUri(data);
      }
    }

  }

  /**
   * Reads the version name of the app from the package manager and starts the startup controller
   * with it.
   */
  protected void startConnection() {
    // initialize version name
    String appVersion = null;

    // If the package lookup fails, appVersion stays null and start is still called with it.
    try {
      // try to get the version name from the manifest
      String pkgName = this.getPackageName();
      PackageInfo pInfo = this.getPackageManager().getPackageInfo(pkgName, 0);
      // set the version
      appVersion = pInfo.versionName;

    } catch(final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }


    // create the startup controller if not done yet
    if (startupController == null) {
      // The controller is created once per activity instance. Later calls, e.g. from the server
      // dialog callback, reuse it.
      startupController = SGControllerFactory.getStartupController();
      startupController.setActivity(this);
    }

    // pass the version name to the startup controller
    if (startupController != null) {
      startupController.start(appVersion);
    }

  }

  @Override
  public void onServerConfigSelected(SGServerConfigDialog fragment) {
    // In debug mode with the server dialog shown, this is the only path that starts the
    // connection.
    startConnection();
  }

  @Override
  public void onServerConfigCancelled(SGServerConfigDialog fragment) {
    // Cancelling the server dialog leaves without connecting.
    onBackPressed();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // load configuration first, since the crash handler depends on the debug mode
    loadConfiguration();
    // setup crash handler
    setupCrashHandler();
    // setup remote error reporting
    setupErrorReporting();
    // The three setup steps run before super.onCreate, so the handlers and configuration are in
    // place before the base activity's own creation runs.
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    Log.i(logTag, "call onNewIntent with intent: " + intent);
    // The setIntent call below is required. Without it getIntent() keeps returning the original
    // launch intent, and both checkPushMessage and handleDeepLink read getIntent().
    super.onNewIntent(intent);

    // set new intent
    setIntent(intent);

    // check intent for push message data
    checkPushMessage();

    // check intent for possible deep-link url
    handleDeepLink();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
