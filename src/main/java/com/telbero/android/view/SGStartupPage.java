package com.telbero.android.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app20121.R;

/**
 * The SGStartupPage.
 * <p>
 * SGStartupPage is the startup activity that launches the tablet or smartphone activity.
 */
public class SGStartupPage extends Activity {

  /**
   * Disables the given activity component.
   */
  private void disableActivity(final Context context, final Class<? extends Activity> clazz) {
    if (context != null && clazz != null) {
      // This always sets the disabled state. The setting persists across launches, and
      // DONT_KILL_APP keeps the running process alive while it applies.
      context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, clazz),
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
  }

  /**
   * Determines whether the current installation of Android meets the given version requirement.
   *
   * @param version The required Android SDK version.
   *
   * @return True, if the *version* parameter is less or even equal to the current SDK version, or
   * false otherwise.
   */
  private static boolean isSdkAtLeast(final int version) {
    return Build.VERSION.SDK_INT >= version;
  }

  /**
   * Check screen size at least with given *size* parameter.
   * 
   * @param size The required screen layout size.
   * 
   * @return True, if the screen layout size of this device is at least the given size.
   */
  private boolean hasScreenSizeAtLeast(final int size) {
    // Masked size values run from SMALL (1) to XLARGE (4), so LARGE and XLARGE screens pass.
    return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= size;
  }

  /**
   * Determines whether the current installation of Android meets the minimum requirements for naming
   * the app as tablet application.
   * 
   * @return True, if the tablet requirements are fulfilled, or false otherwise.
   */
  private static boolean isTabletSdk() {
    return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
  }

  /**
   * Determines whether the current activity meets the minimum requirements for naming the app as
   * large screen tablet application.
   * 
   * @return True, if the requirements are fulfilled, or false otherwise.
   */
  private boolean hasLargeScreen() {
    return hasScreenSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // All three must hold for the tablet activity: a large screen, HONEYCOMB or newer, and the
    // isTabletApp resource set to true.
    if (hasLargeScreen() && isTabletSdk() && getResources().getBoolean(R.bool.isTabletApp)) {
      launchTabletActivity();
    } else {
      launchPhoneActivity();
    }
  }

  /**
   * This leaves only the tablet activity enabled. GcmIntentService applies the same test, so
   * notifications open this activity.
   */
  public void launchTabletActivity() {
    // disable smartphone activity
    disableActivity(this, SGActivitySmartphone.class);

    final Intent tabletMainActivity = new Intent(getBaseContext(), SGActivityTablet.class);
    startActivityAndFinish(tabletMainActivity, null);
  }

  protected void startActivityAndFinish(Intent intent, Bundle extras) {
    if (intent != null) {
      if (extras != null) {
        intent.putExtras(extras);
      }
      // Calling finish right after starting keeps this page out of the back stack, so Back does
      // not return to it. Request code 0 is never read in this class.
      startActivityForResult(intent, 0);
      finish();
    }
  }

  /**
   * This mirrors launchTabletActivity for every device that fails the tablet test.
   */
  public void launchPhoneActivity() {
    // disable tablet activity
    disableActivity(this, SGActivityTablet.class);

    final Intent phoneMainActivity = new Intent(getBaseContext(), SGActivitySmartphone.class);
    startActivityAndFinish(phoneMainActivity, null);
  }
}
