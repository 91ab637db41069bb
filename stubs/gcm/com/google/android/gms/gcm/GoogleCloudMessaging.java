package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves: only the
 * members that the app calls.
 */
public class GoogleCloudMessaging {

  public static final String MESSAGE_TYPE_MESSAGE = "gcm";
  public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
  public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

  private static GoogleCloudMessaging instance;

  /**
   * Ignores the context and keeps one shared instance, unlike Play services, which keeps the
   * context for its calls.
   */
  public static synchronized GoogleCloudMessaging getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleCloudMessaging();
    }
    return instance;
  }

  /**
   * @return the message_type extra of the received intent; a plain message has none.
   */
  public String getMessageType(Intent intent) {
    String messageType = intent.getStringExtra("message_type");
    return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
  }
}
