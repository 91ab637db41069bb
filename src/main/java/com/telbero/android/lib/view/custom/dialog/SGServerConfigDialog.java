/*
 * Non-cancelable dialog fragment with two text fields, prefilled from the stored settings or the
 * resource defaults. OK trims the entries and stores them with show_server_config_dialog set to 0.
 * It then applies them to SGActivityAbstract's static server settings and notifies the hosting
 * activity. Cancel only notifies the activity.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbero.android.app.SGControllerFactory;
import com.telbero.android.app20121.R;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The Class SGServerConfigDialog.
 * <p>
 * SGServerConfigDialog asks in debug mode for the API server URL and the app identifier, stores
 * them in the settings and applies them.
 */
public class SGServerConfigDialog extends DialogFragment {

  /**
   * Applies the API server URL. An empty value keeps the configured one.
   */
  public static void setApiServerUrl(Context context, String apiServerUrl) {
    SGActivityAbstract.overrideServer(apiServerUrl, null);
  }

  /**
   * Applies the app identifier. An empty value keeps the configured one.
   */
  public static void setAppIdentifier(String appIdentifier) {
    SGActivityAbstract.overrideServer(null, appIdentifier);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final SharedPreferences settings = SGControllerFactory.getSettings();
    // The cast requires the hosting activity to implement SGServerConfigDialogListener, or
    // creating the dialog throws ClassCastException.
    final SGServerConfigDialogListener listener = (SGServerConfigDialogListener) getActivity();
    final EditText apiServerUrl = new EditText(getActivity());
    // A stored value, even an empty one, wins over the resource default.
    apiServerUrl.setText(settings.getString("sg_api_server_url", getString(R.string.apiUrl)));
    final EditText appIdentifier = new EditText(getActivity());
    appIdentifier.setText(settings.getString("sg_app_identifier", getString(R.string.appIdentifier)));
    LinearLayout fields = new LinearLayout(getActivity());
    fields.setOrientation(LinearLayout.VERTICAL);
    fields.addView(apiServerUrl);
    fields.addView(appIdentifier);

    // Back presses and outside taps are ignored, so the user must choose OK or Cancel.
    setCancelable(false);
    return new AlertDialog.Builder(getActivity())
        .setTitle("API server URL and app identifier")
        .setView(fields)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          String url = apiServerUrl.getText().toString().trim();
          String identifier = appIdentifier.getText().toString().trim();
          // apply writes in the background; the running activity picks up the new values at once
          // through the static override below, not from the settings.
          settings.edit().putString("sg_api_server_url", url).putString("sg_app_identifier", identifier)
              .putInt("show_server_config_dialog", 0).apply();
          // An emptied field is stored as empty but not applied, so the configured value stays in
          // use for this run.
          setApiServerUrl(getActivity(), url);
          setAppIdentifier(identifier);
          // Runs after the override, so a load started by the listener already uses the new
          // server.
          listener.onServerConfigSelected(this);
        })
        .setNegativeButton(android.R.string.cancel,
            (dialog, which) -> listener.onServerConfigCancelled(this))
        .create();
  }
}
