/*
 * Forwards the path of a deep link's URI to the activity's load as a main-content page that
 * replaces what is shown. setActivity must come first, or handleUri throws a NullPointerException.
 */
package com.telbero.android.lib.controller.deeplink;

import android.net.Uri;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * The Class SGDeepLinkHandler.
 * <p>
 * SGDeepLinkHandler loads the page that the path of a deep link names into the main content.
 */
public class SGDeepLinkHandler {

  private SGActivityAbstract activity;

  public void setActivity(SGActivityAbstract activity) {
    this.activity = activity;
  }

  public void handleUri(Uri uri) {
    activity.load(uri.getPath(), false, true);
  }
}
