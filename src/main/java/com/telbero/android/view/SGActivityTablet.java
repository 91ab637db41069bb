package com.telbero.android.view;

import android.os.Bundle;

import com.telbero.android.app.SGControllerFactory;
import com.telbero.android.app20121.R;
import com.telbero.android.lib.controller.SGActivityLifecycleListener;
import com.telbero.android.lib.controller.activity.SGMainActivityInterface;
import com.telbero.android.lib.view.custom.dialog.SGServerConfigDialog;

/**
 * The Class SGActivityTablet.
 * <p>
 * SGActivityTablet is the tablet activity.
 */
public class SGActivityTablet extends SGActivityMain implements SGMainActivityInterface {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The base onCreate runs first to install error handling and load the configuration.
		super.onCreate(savedInstanceState);

		// Each layout field below must be set before initializeViews. The push and deep-link
		// checks come after it.
		setContentView(R.layout.a_tablet_main_layout);

		// init view variables
		mainContentLayout = findViewById(R.id.flMainContentTablet);
		navigationBarLayout = findViewById(R.id.flNavigationBarTablet);
		menuBarLayout = findViewById(R.id.flMenuBarTablet);
		scannerLayout = findViewById(R.id.flScannerTablet);
		navigationBarAndContentContainer = findViewById(R.id.navigationBarAndContentContainerTablet);
		splashScreenContainer = findViewById(R.id.sgSplashScreenContainerTablet);
		pushOverlayContainer = findViewById(R.id.sgPushOverlayContainerTablet);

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
			// The value defaults to 1 when the key is absent, so the dialog keeps appearing until
			// the setting holds another value.
			int hasServerConfigDialogEnabled = SGControllerFactory.getSettings().getInt(
					"show_server_config_dialog",
					1);
			// the dialog should be displayed only for the first time and
			// in case that the mode was not selected manually (config not found)
			if (hasServerConfigDialogEnabled == 1
					&& savedInstanceState == null) {
				// show the select server dialog
				SGServerConfigDialog dialog = new SGServerConfigDialog();
				// The dialog appears only on a first creation; on recreation the stored server
				// settings apply instead. Here startConnection waits for onServerConfigSelected.
				dialog.show(getSupportFragmentManager(),
						"SGServerConfigDialog");
			} else {
				// do not show the dialog and use the stored server configuration
				SGServerConfigDialog.setApiServerUrl(
						this,
						SGControllerFactory.getSettings()
								.getString("sg_api_server_url", ""));
				// Absent values fall back to empty strings.
				SGServerConfigDialog.setAppIdentifier(SGControllerFactory.getSettings().getString(
						"sg_app_identifier", ""));

				// start connecting to backends
				startConnection();
			}
		} else {
			// start connecting to backends
			startConnection();
		}

	}
}
