package com.telbero.android.lib.push;

/**
 * Marks the service that shows incoming push messages as notifications.
 */
public interface SGPushService {
}
