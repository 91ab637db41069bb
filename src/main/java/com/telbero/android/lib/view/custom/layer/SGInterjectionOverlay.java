/*
 * FrameLayout that sets itself GONE on any click that reaches it; SGActivityAbstract makes it
 * visible again on each overlay load.
 */
package com.telbero.android.lib.view.custom.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay that shows an opened push notification above the content; a tap hides it.
 */
public class SGInterjectionOverlay extends FrameLayout {

  public SGInterjectionOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(view -> setVisibility(GONE));
  }
}
