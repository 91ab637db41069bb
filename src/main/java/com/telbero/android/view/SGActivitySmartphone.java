package com.telbero.android.view;

import android.os.Bundle;

import com.telbero.android.app.SGControllerFactory;
import com.telbero.android.app20121.R;
import com.telbero.android.lib.controller.SGActivityLifecycleListener;
import com.telbero.android.lib.controller.activity.SGMainActivityInterface;
import com.telbero.android.lib.view.custom.dialog.SGServerConfigDialog;

/**
 * The Class SGActivitySmartphone.
 * <p>
 * SGActivitySmartphone is the smartphone activity.
 */
public class SGActivitySmartphone extends SGActivityMain implements SGMainActivityInterface {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // This must come first, because the base onCreate installs crash handling and loads the
    // configuration.
    super.onCreate(savedInstanceState);

    // Every layout field below must be assigned before initializeViews. Push and deep-link
    // handling run only after it.
    setContentView(R.layout.a_smartphone_main_layout);

    // init view variables
    mainContentLayout = findViewById(R.id.flMainContentSmartphone);
    navigationBarLayout = findViewById(R.id.flNavigationBarSmartphone);
    menuBarLayout = findViewById(R.id.flMenuBarSmartphone);
    scannerLayout = findViewById(R.id.flScannerSmartphone);
    navigationBarAndContentContainer = findViewById(R.id.navigationBarAndContentContainerSmartphone);
    splashScreenContainer = findViewById(R.id.sgSplashScreenContainerSmartphone);
    pushOverlayContainer = findViewById(R.id.sgPushOverlayContainerSmartphone);

    // continue Telbero initialization
    super.initializeViews();

    // handle push message
    checkPushMessage();

    // handle possible deep-link
    handleDeepLink();

    // register the activity lifecycle listener
    getApplication().registerActivityLifecycleCallbacks(new SGActivityLifecycleListener(this));

    // check if we are in debug mode
    if (isDebugMode()) {
      // A missing setting counts as 1, so a fresh install shows the dialog.
      int hasServerConfigDialogEnabled =
          SGControllerFactory.getSettings().getInt("show_server_config_dialog", 1);
      // the dialog should be displayed only for the first time and
      // in case that the mode was not selected manually (config not found)
      if (hasServerConfigDialogEnabled == 1 && savedInstanceState == null) {
        // show the select server dialog
        SGServerConfigDialog dialog = new SGServerConfigDialog();
        // The dialog is shown only on a fresh start; after recreation (savedInstanceState set) the
        // stored values are used. In this branch the connection starts from
        // onServerConfigSelected.
        dialog.show(getSupportFragmentManager(), "SGServerConfigDialog");
      } else {
        // do not show the dialog and use the stored server configuration
        SGServerConfigDialog.setApiServerUrl(this, SGControllerFactory.getSettings().getString("sg_api_server_url", ""));
        // Empty strings are passed when nothing was stored.
        SGServerConfigDialog.setAppIdentifier(SGControllerFactory.getSettings().getString("sg_app_identifier", ""));

        // start connecting to backends
        startConnection();
      }
    } else {
      // start connecting to backends
      startConnection();
    }

  }
}
