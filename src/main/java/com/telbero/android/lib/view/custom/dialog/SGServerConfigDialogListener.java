/*
 * Callbacks that SGServerConfigDialog invokes on its hosting activity, either after OK has applied
 * the server settings or after Cancel.
 */
package com.telbero.android.lib.view.custom.dialog;

/**
 * The listener of SGServerConfigDialog, the activity that shows it.
 */
public interface SGServerConfigDialogListener {

  void onServerConfigSelected(SGServerConfigDialog fragment);

  void onServerConfigCancelled(SGServerConfigDialog fragment);
}
