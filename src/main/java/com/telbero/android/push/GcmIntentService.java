package com.telbero.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app20121.R;
import com.telbero.android.lib.push.SGPushService;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

/**
 * The GcmIntentService handles incoming GCM messages and shows them as notifications.
 **/
public class GcmIntentService extends IntentService implements SGPushService {

  /**
   * The notification manager.
   */
  private NotificationManager notificationManager;
  /**
   * This tablet flag shows if this device is a tablet.
   */
  private boolean isTablet;
  /**
   * The log tag for this class.
   */
  protected String logTag = this.getClass().getSimpleName();

  /**
   * Instantiates a new GCM intent service.
   */
  public GcmIntentService() {
    // The name only labels the worker thread on which IntentService runs onHandleIntent.
    super("GcmIntentService");
  }

  /**
   * Check current configuration and update isTablet flag
   */
  private void updateTabletFlag() {
    // This is the same three-part test SGStartupPage uses. SGStartupPage disables the activity it
    // does not launch, so the notification must target the one left enabled.
    if (hasLargeScreen() && isTabletSdk() && getResources().getBoolean(R.bool.isTabletApp)) {
      isTablet = true;
    } else {
      isTablet = false;
    }
  }

  /**
   * This method shows the notification view.
   *
   * @param extras The extras bundle.
   */
  private void showNotification(final Bundle extras) {
    notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    // A message without this id gets no notification. The id also becomes the notification tag and
    // the request code below.
    String notificationId = extras.getString("telbero");
    String title = extras.getString("title");
    String message = extras.getString("text");

    Bundle mBundle = new Bundle();
    mBundle.putString("telbero", notificationId);

    if (notificationId != null) {

      Log.i(logTag, "building notification with notificationId: " + notificationId);

      Intent startActivity;

      if (isTablet) {
        startActivity = new Intent(this, SGActivityTablet.class);
      } else {
        startActivity = new Intent(this, SGActivitySmartphone.class);
      }
      startActivity.putExtras(mBundle);
      // CLEAR_TOP together with SINGLE_TOP delivers the intent to a running instance through
      // onNewIntent instead of stacking a new activity.
      startActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	// The request code comes from the id hash, so each id keeps its own PendingIntent and
	// UPDATE_CURRENT only refreshes extras for that id. Ids whose hashes collide would share one.
	PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId.hashCode(), startActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(title).setContentText(message).setDefaults(Notification
          .DEFAULT_ALL).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setLargeIcon(BitmapFactory.decodeResource
              (getResources(), R.drawable.telbero_icon));

      // KitKat and older show the full app icon. Later versions draw the small icon from its alpha
      // channel only, hence a separate cart icon.
      if (isOldSdk()) {
        mBuilder.setSmallIcon(R.drawable.telbero_icon);
      } else {
        mBuilder.setSmallIcon(R.drawable.push_shopping_cart_icon);
      }

      // Set the intent that will fire when the user taps the notification
      mBuilder.setContentIntent(contentIntent);

      // Tag and id both come from the notification id, so a repeated id replaces its earlier
      // notification instead of adding a second one.
      notificationManager.notify(notificationId, notificationId.hashCode(), mBuilder.build());
    } else {
      Log.w(logTag, "can not perform sendNotificationTest() => notificationId is null.");
    }
  }

  /**
   * Determines whether the current installation of Android meets the given version requirement.
   *
   * @param version The required Android SDK version.
   * @return True, if the *version* parameter is less or even equal to the current SDK version, or
   * false otherwise.
   */
  private static boolean isSdkAtLeast(final int version) {
    return Build.VERSION.SDK_INT >= version;
  }

  /**
   * Detects whether the current SDK version is KITKAT or older.
   *
   * @return True, if the current SDK version is less or equal to KITKAT or false
   * otherwise.
   */
  private static boolean isOldSdk() {
    return Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT;
  }

  /**
   * Check screen size at least with given *size* parameter.
   *
   * @param size The required screen layout size.
   * @return True, if the screen layout size of this device is at least the given size.
   */
  private boolean hasScreenSizeAtLeast(final int size) {
    // The masked size values are ordered from SMALL (1) to XLARGE (4), so 3 or 4 passes for LARGE.
    // An undefined size (0) never passes.
    return (getResources().getConfiguration().screenLayout & Configuration
        .SCREENLAYOUT_SIZE_MASK) >= size;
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

  @Override
  protected void onHandleIntent(final Intent intent) {
    Log.i(logTag, "GCMIntentService - onHandleIntent");

    Bundle extras = intent.getExtras();

    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

    String messageType = gcm.getMessageType(intent);

    // Error and deleted messages are only logged. Only the regular message type leads to a
    // notification.
    if (!extras.isEmpty()) {
      /*
       * Filter message.
       */
      if (
	       GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
	    ) {
        Log.e(logTag, "PushMessageType : Error");
      } else if (
	       GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)
	  ) {
        Log.i(logTag, "PushMessageType : Deleted");
      } else if (
	       GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
	  ) {

        // The tablet flag is recomputed for each message right before the notification picks its
        // target activity.
        Log.i(logTag, "It is regular message type. Send notification...");
        /*
         * Send notification.
         */
	// update tablet flag
        updateTabletFlag();
	// show notification
        showNotification(extras);

      }
    }
    // This is reached on every path, so the wake lock held for this intent is released even when
    // no notification was shown.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }
}
