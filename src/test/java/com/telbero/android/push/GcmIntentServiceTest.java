/*
 * Robolectric tests for the GCM path. receive sends a broadcast with the GCM receive action and
 * checks that the receiver started GcmIntentService under a held wake lock. It then runs the
 * service's handler directly and checks that the lock was released. The tests inspect the
 * notifications that NotificationManager recorded.
 */
package com.telbero.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.telbero.android.view.SGActivitySmartphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  /** Sends a GCM broadcast and lets the service that it starts handle it. */
  private void receive(Intent message) {
    app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
    // Broadcasts are delivered on the main looper, so it must be idled before the started service
    // can be read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wakeLock.isHeld());
    // The started intent is handled synchronously on the test thread, so the wake-lock check right
    // after sees finished work.
    Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    assertFalse(wakeLock.isHeld());
  }

  @Test
  public void messageWithIdPostsANotificationThatOpensItsScreen() {
    receive(new Intent().putExtra("telbero", "n-1").putExtra("title", "Sale")
        .putExtra("text", "Everything half price"));

    // Looked up by tag n-1 and an id equal to the tag's String.hashCode, which is the pairing the
    // service is expected to use.
    Notification notification = shadowOf(notifications).getNotification("n-1", "n-1".hashCode());
    assertEquals("Sale", shadowOf(notification).getContentTitle());
    assertEquals("Everything half price", shadowOf(notification).getContentText());
    // The intent saved inside the PendingIntent must target the phone activity and carry the id as
    // the telbero extra.
    Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(SGActivitySmartphone.class.getName(), opens.getComponent().getClassName());
    assertEquals("n-1", opens.getStringExtra("telbero"));
  }

  @Test
  public void deletedMessagesAndMessagesWithoutIdPostNothing() {
    receive(new Intent().putExtra("message_type", "deleted_messages").putExtra("telbero", "n-2"));
    receive(new Intent().putExtra("title", "No id"));
    // Zero after both messages: the first has the deleted_messages type despite carrying an id,
    // and the second has no telbero id.
    assertEquals(0, shadowOf(notifications).size());
  }
}
