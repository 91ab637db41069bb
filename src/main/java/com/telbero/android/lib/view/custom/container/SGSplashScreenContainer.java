/*
 * FrameLayout type with only the inflation constructor; SGActivityAbstract shows it at start and
 * hides it when main content arrives.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the splash screen, shown until the start page is loaded.
 */
public class SGSplashScreenContainer extends FrameLayout {

  public SGSplashScreenContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
