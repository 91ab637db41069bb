/*
 * Returns one fixed content authority string through a static method, with no state behind it.
 */
package com.telbero.android.controller.provider;

/**
 * The Class SGClientContentProvider names the content authority of the app.
 */
public class SGClientContentProvider {

  public static String getContentAuthority() {
    return "com.telbero.android.app20121.provider";
  }
}
